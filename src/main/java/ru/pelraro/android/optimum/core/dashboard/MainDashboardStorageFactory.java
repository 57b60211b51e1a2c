/*
 * Builds a new main storage on each call, so each reload loads saved preferences again and
 * re-sorts the cards.
 */
package ru.pelraro.android.optimum.core.dashboard;

import android.content.Context;

public class MainDashboardStorageFactory implements IDashboardStorageFactory {
    private Context _context;

    public MainDashboardStorageFactory(Context context) {
        _context = context;
    }

    @Override
    public IDashboardStorage createStorage() {
        return new MainDashboardStorage(_context);
    }
}
