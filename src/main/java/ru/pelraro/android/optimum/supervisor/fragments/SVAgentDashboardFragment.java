/*
 * Builds the agent page's dashboard: a dashboard manager fed by the agent's card storage, with a
 * tile size derived from the cell span.
 */
package ru.pelraro.android.optimum.supervisor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import ru.pelraro.android.optimum.core.dashboard.DashboardFragment;
import ru.pelraro.android.optimum.core.dashboard.DashboardManager;
import ru.pelraro.android.optimum.core.dashboard.IDashboardManager;
import ru.pelraro.android.optimum.supervisor.dashboard.AgentDashboardStorageFactory;

/**
 * Агент - мозаика: the cards of one agent (info, visits, documents, events, evaluation) on the
 * agent page.
 */
public class SVAgentDashboardFragment extends DashboardFragment {
    /**
     * Divides the cell span to get the tile size, as on the client dashboard.
     */
    private static final int MAGIC_NUMBER = 180;

    public static SVAgentDashboardFragment getInstance(Bundle bundle) {
        SVAgentDashboardFragment dashboard = new SVAgentDashboardFragment();
        dashboard.setArguments(bundle);
        return dashboard;
    }

    @Override
    protected IDashboardManager createDashboardManager(int cellSpan) {
        // Agent id under "key_id"; missing arguments or a missing key give -1.
        int agentId = getArguments() == null ? -1 : getArguments().getInt("key_id", -1);
        // Integer division: a span of 720 gives a size of 4, and any span below 180 gives 0.
        int size = cellSpan / MAGIC_NUMBER;
        return new DashboardManager(new AgentDashboardStorageFactory(getActivity(), agentId), size);
    }

    @Override
    protected View createIrregularView(LayoutInflater inflater) {
        // This dashboard has no irregular view.
        return null;
    }
}
