/*
 * Holds a context and client id and builds a new ClientDashboardStorage on each createStorage
 * call, so each call checks tabs and coordinates again.
 */
package ru.pelraro.android.optimum.core.dashboard;

import android.content.Context;

public class ClientDashboardStorageFactory implements IDashboardStorageFactory {
    private Context _context;
    private int _clientId;

    public ClientDashboardStorageFactory(Context context, int clientId) {
        _context = context;
        _clientId = clientId;
    }

    @Override
    public IDashboardStorage createStorage() {
        return new ClientDashboardStorage(_context, _clientId);
    }


}
