/*
 * Hosts a TargetsListFragment as the list screen of the Targets tab and builds a TargetsFilter
 * from the activity bundle. Filter changes reload the list with the new bundle, while search text
 * and search by id go to the fragment's own search methods. As a main menu screen it marks Targets
 * as selected, lets the user switch tabs and is not kept in the back stack.
 */
package ru.pelraro.android.optimum.core;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.filters.TargetsFilter;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.fragments.TargetsListFragment;
import ru.pelraro.android.optimum.core.fragments.MainMenuFragment;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;

/**
 * Targets list under the main menu (cdc.intent.action.TARGETS_LIST).
 */
public class TargetsListActivity extends BaseListActivity implements MainMenuFragment.IMainMenuActivity {

	@Override
	protected String getName() {
		final TabsManager tabsManager = Services.getTabsManager();
		return tabsManager.getTabTitle(TabType.Targets);
	}

	@Override
	protected ProgressFragment createFragment(Bundle bundle) {
		return TargetsListFragment.getInstance(bundle);
	}

	@Override
	protected CompositeFilter createFilter() {
		return new TargetsFilter(this, getActivityBundle());
	}

	@Override
	protected void notifyFilterChanged(Bundle bundle) {
		// Every notification casts the current fragment and relies on createFragment having made a
		// TargetsListFragment; filter changes call load with the filter bundle.
		TargetsListFragment fragment = (TargetsListFragment) getCurrentFragment();
		fragment.load(bundle);
	}

	@Override
	protected void notifySearchChanged(String text) {
		TargetsListFragment fragment = (TargetsListFragment) getCurrentFragment();
		fragment.searchQuery(text);
	}

	@Override
	protected void notifySearchById(int id) {
		TargetsListFragment fragment = (TargetsListFragment) getCurrentFragment();
		fragment.searchById(id);
	}

	@Override
	protected Fragment createMenuFragment() {
		return MainMenuFragment.newInstance();
	}

	@Override
	public TabType getSelectedTab() {
		return TabType.Targets;
	}

	@Override
	public boolean canGotoOtherTab() {
		return true;
	}

	@Override
	public boolean isSaveInStack() {
		return false;
	}

	@Override
	protected boolean isMenuEnabled() {
		return true;
	}
}
