/*
 * Supervisor dashboard preferences screen that reuses the base fragment, with createData returning
 * SVDashboardPrefsListData so that dashboards are stored through the supervisor factory.
 */
package ru.pelraro.android.optimum.supervisor.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.data.DashboardPrefsListData;
import ru.pelraro.android.optimum.core.fragments.DashboardPrefsFragment;
import ru.pelraro.android.optimum.supervisor.data.SVDashboardPrefsListData;

public class SVDashboardPrefsFragment extends DashboardPrefsFragment {

    /**
     * Arguments are set before the fragment is added, so the framework keeps them when it
     * recreates the fragment.
     */
    public static Fragment getInstance(Bundle args) {
        SVDashboardPrefsFragment fragment = new SVDashboardPrefsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected DashboardPrefsListData createData() {
        return new SVDashboardPrefsListData();
    }
}
