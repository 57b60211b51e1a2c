/*
 * Top-level list of agents for the supervisor, titled from the SupervisorAgents tab and shown with
 * the supervisor menu. Search text and search-by-id requests go straight to the current
 * AgentsListFragment. There is no filter, so filter changes are ignored. The activity reports
 * SupervisorAgents as the selected tab, returns false from isSaveInStack, and allows switching to
 * other tabs.
 */
package ru.pelraro.android.optimum.supervisor;

import android.os.Bundle;

import ru.pelraro.android.optimum.core.BaseListActivity;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.fragments.MainMenuFragment;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;
import ru.pelraro.android.optimum.supervisor.fragments.AgentsListFragment;
import ru.pelraro.android.optimum.supervisor.fragments.SupervisorMenuFragment;

public class AgentsListActivity extends BaseListActivity implements MainMenuFragment.IMainMenuActivity {
	@Override
	protected String getName() {
		TabsManager tabsManager =  Services.getTabsManager();
		
		return tabsManager.getTabTitle(TabType.SupervisorAgents);
	}
	
    @Override
    protected ProgressFragment createFragment(Bundle bundle) {
        return AgentsListFragment.getInstance(bundle);
    }

	@Override
	protected CompositeFilter createFilter() {
		// With no filter, notifyFilterChanged below has nothing to apply, which is why it stays
		// empty.
		return null;
	}

	@Override
	protected void notifySearchChanged(String queryString) {
		// The cast assumes the current fragment is the AgentsListFragment built by createFragment;
		// any other fragment type would throw ClassCastException here and in notifySearchById.
		AgentsListFragment listFragment = ((AgentsListFragment) getCurrentFragment());
		listFragment.searchQuery(queryString);
	}

	@Override
	protected void notifySearchById(int id) {
		AgentsListFragment listFragment = ((AgentsListFragment) getCurrentFragment());
		listFragment.searchById(id);
	}

	@Override
	protected void notifyFilterChanged(Bundle bundle) {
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
	protected boolean isMenuEnabled() {
		return true;
	}

	@Override
	public TabType getSelectedTab() {
		return TabType.SupervisorAgents;
	}

	@Override
	public boolean canGotoOtherTab() {
		return true;
	}

}
