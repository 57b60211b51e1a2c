/*
 * Builds the routes screen from the list-and-map base: the left pane is a RoutesListMapFragment
 * and the right pane a RoutesMapFragment, both made from the activity bundle, and a RoutesFilter
 * is made from that bundle too. Filter changes, search text and search by id all go to the left
 * list only. Through IMainMenuActivity the screen tells the main menu that it is the Routes tab,
 * lets the user switch tabs and is not kept in the back stack.
 */
package ru.pelraro.android.optimum.core;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.filters.RoutesFilter;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.fragments.MainMenuFragment;
import ru.pelraro.android.optimum.core.fragments.RoutesListFragment;
import ru.pelraro.android.optimum.core.fragments.RoutesListMapFragment;
import ru.pelraro.android.optimum.core.fragments.RoutesMapFragment;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;

/**
 * Route of a day (ROUTES_MAP) under the main menu: the route list on the left, its clients and
 * tracks on the map on the right. The list feeds the map once its route is loaded.
 */
public class RoutesMapActivity extends AbstractListMapActivity implements MainMenuFragment.IMainMenuActivity {

	@Override
	protected String getName()
	{
		// The title comes from the tabs manager, so it always matches the Routes tab label in the
		// main menu.
		return Services.getTabsManager().getTabTitle(TabType.Routes);
	}

	@Override
	protected Fragment createFragmentLeft(Bundle bundle) {
		return RoutesListMapFragment.getInstance(bundle);
	}

	@Override
	protected Fragment createFragmentRight(Bundle bundle) {
		return RoutesMapFragment.getInstance(bundle);
	}

	@Override
	protected CompositeFilter createFilter() {
		return new RoutesFilter(this, getActivityBundle());
	}

	@Override
	protected void notifyFilterChanged(Bundle bundle) {
		// The cast is a precondition shared by all three notifications: the left pane must be a
		// RoutesListFragment, or a ClassCastException is thrown here.
		RoutesListFragment fragment = (RoutesListFragment) getLeftFragment();
		fragment.startLoader(bundle);
	}

	@Override
	protected void notifySearchChanged(String text) {
		RoutesListFragment fragment = (RoutesListFragment) getLeftFragment();
		fragment.searchQuery(text);
	}

	@Override
	protected void notifySearchById(int id) {
		RoutesListFragment fragment = (RoutesListFragment) getLeftFragment();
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
