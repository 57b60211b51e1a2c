/*
 * Shows the day's route as the Routes tab: a RoutesListFragment with a RoutesFilter built from the
 * activity bundle. Filter changes restart the fragment's loader, and search text and id lookups go
 * to its query methods. Each of these casts the current fragment, so it must be the
 * RoutesListFragment created here. The main-menu callbacks mark this as the Routes tab.
 */
package ru.pelraro.android.optimum.core;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.filters.RoutesFilter;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.fragments.MainMenuFragment;
import ru.pelraro.android.optimum.core.fragments.RoutesListFragment;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;

/**
 * Route of a day as a list (ROUTES_LIST) under the main menu. Filter, search and id lookups go to
 * the current RoutesListFragment.
 */
public class RoutesListActivity extends BaseListActivity implements MainMenuFragment.IMainMenuActivity {

	@Override
	protected String getName()
	{
		return Services.getTabsManager().getTabTitle(TabType.Routes);
	}

	@Override
	protected CompositeFilter createFilter() {
		return new RoutesFilter(this, getActivityBundle());
	}

	@Override
	protected Fragment createFragment(Bundle bundle) {
		return RoutesListFragment.getInstance(bundle);
	}

	@Override
	protected void notifyFilterChanged(Bundle bundle) {
		RoutesListFragment fragment = (RoutesListFragment) getCurrentFragment();
		// Restarting the loader with the new filter bundle reloads the route list.
		fragment.startLoader(bundle);
	}

	@Override
	protected void notifySearchChanged(String text) {
		RoutesListFragment fragment = (RoutesListFragment) getCurrentFragment();
		fragment.searchQuery(text);
	}

	@Override
	protected void notifySearchById(int id) {
		RoutesListFragment fragment = (RoutesListFragment) getCurrentFragment();
		fragment.searchById(id);
	}

	@Override
	protected Fragment createMenuFragment() {
		return MainMenuFragment.newInstance();
	}

	@Override
	public TabType getSelectedTab() {
		return TabType.Routes;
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
