/*
 * Filtered, searchable list screen reached through the main menu's Balances tab. createFilter
 * builds BalancesFilter from the activity bundle, and createFragment puts a BalancesListFragment
 * in place. Filter and search changes are passed to that fragment: a new filter bundle restarts
 * its loader, and search text and ids go to its search methods.
 */
package ru.pelraro.android.optimum.core;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.filters.BalancesFilter;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.fragments.BalancesListFragment;
import ru.pelraro.android.optimum.core.fragments.MainMenuFragment;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;

/**
 * Clients' balances under the main menu. A client opens BALANCE_VIEW with the credit chosen in
 * the filter.
 */
public class BalancesListActivity extends BaseListActivity implements MainMenuFragment.IMainMenuActivity {

	@Override
	protected String getName() {
		final TabsManager tabsManager = Services.getTabsManager();
		// The title follows the Balances tab's title from the shared TabsManager, so it always
		// matches the tab.
		return tabsManager.getTabTitle(TabType.Balances);
	}

	@Override
	protected CompositeFilter createFilter() {
		return new BalancesFilter(this, getActivityBundle());
	}

	@Override
	protected ProgressFragment createFragment(Bundle bundle) {
		return BalancesListFragment.getInstance(bundle);
	}

	@Override
	protected void notifyFilterChanged(Bundle bundle) {
		// These casts hold only while createFragment returns a BalancesListFragment. Another
		// fragment type would fail here with ClassCastException.
		BalancesListFragment fragment = (BalancesListFragment) getCurrentFragment();
		fragment.startLoader(bundle);
	}

	@Override
	protected void notifySearchChanged(String text) {
		BalancesListFragment fragment = (BalancesListFragment) getCurrentFragment();
		fragment.searchQuery(text);
	}

	@Override
	protected void notifySearchById(int id) {
		BalancesListFragment fragment = (BalancesListFragment) getCurrentFragment();
		fragment.searchById(id);
	}

	@Override
	protected Fragment createMenuFragment() {
		return MainMenuFragment.newInstance();
	}

	@Override
	public TabType getSelectedTab() {
		// Fixed to Balances, the same tab whose title getName shows.
		return TabType.Balances;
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
