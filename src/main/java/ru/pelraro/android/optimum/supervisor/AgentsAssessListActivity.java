/*
 * Shows the supervisor's list of agents for assessment, sends search by text or id to the
 * AgentsAssessListFragment, and uses a SupervisorMenuFragment as its menu. It has no filter, so
 * filter changes are ignored. As an IMenuActivity it reports the agent-assess tab as selected,
 * allows moving to other tabs and returns false from isSaveInStack.
 */
package ru.pelraro.android.optimum.supervisor;

import android.os.Bundle;

import ru.pelraro.android.optimum.core.BaseListActivity;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.supervisor.fragments.AgentsAssessListFragment;
import ru.pelraro.android.optimum.supervisor.fragments.SupervisorMenuFragment;

public class AgentsAssessListActivity extends BaseListActivity implements
        SupervisorMenuFragment.IMenuActivity {
    @Override
    protected TabType getTabType() {
        return TabType.SupervisorAgentAssess;
    }

    @Override
    protected CompositeFilter createFilter() {
        // Null means this screen has no filter, which is why notifyFilterChanged is empty.
        return null;
    }

    @Override
    protected ProgressFragment createFragment(Bundle arguments) {
        return AgentsAssessListFragment.getInstance(arguments);
    }

    @Override
    protected void notifyFilterChanged(Bundle args) {
    }

    @Override
    protected void notifySearchById(int id) {
        // Both search callbacks cast the current fragment, assuming it was built by
        // createFragment.
        AgentsAssessListFragment frg = (AgentsAssessListFragment) getCurrentFragment();
        frg.searchById(id);
    }

    @Override
    protected void notifySearchChanged(String query) {
        AgentsAssessListFragment frg = (AgentsAssessListFragment) getCurrentFragment();
        frg.searchQuery(query);
    }

    @Override
    protected boolean isMenuEnabled() {
        return true;
    }

    @Override
    protected ProgressFragment createMenuFragment() {
        return SupervisorMenuFragment.getInstance();
    }

    @Override
    public boolean isSaveInStack() {
        return false;
    }

    @Override
    public TabType getSelectedTab() {
        return TabType.SupervisorAgentAssess;
    }

    @Override
    public boolean canGotoOtherTab() {
        return true;
    }
}
