package ru.pelraro.android.optimum.core.dashboard;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.android.optimum.core.dashboard.base.BaseDashboardStorage;

public class DashboardFactory {
    public static BaseDashboardStorage createStorage(String key, Context context) {
        return createStorage(key, context, null);
    }

    /**
     * Unknown keys return null, so callers must check the result before use.
     */
    public static BaseDashboardStorage createStorage(String key, Context context, Bundle arguments) {
        // The main screen and client view dashboards hold core cards; they get their storages from
        // MainDashboardStorageFactory and ClientDashboardStorageFactory.
        switch (key) {
            case "VisitView":
                // Arguments may be null; the storage falls back to default ids in that case.
                return new VisitViewDashboardStorage(context, arguments);
            default:
                return null;
        }
    }
}
