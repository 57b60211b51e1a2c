/*
 * Supplies supervisor dashboard storage to the preferences list by delegating createStorage, for
 * each key and context, to SVDashboardFactory.
 */
package ru.pelraro.android.optimum.supervisor.data;

import android.content.Context;

import ru.pelraro.android.optimum.core.dashboard.base.BaseDashboardStorage;
import ru.pelraro.android.optimum.core.data.DashboardPrefsListData;
import ru.pelraro.android.optimum.supervisor.dashboard.SVDashboardFactory;

public class SVDashboardPrefsListData extends DashboardPrefsListData {

    @Override
    protected BaseDashboardStorage createStorage(String key, Context context) {
        return SVDashboardFactory.createStorage(key, context);
    }
}
