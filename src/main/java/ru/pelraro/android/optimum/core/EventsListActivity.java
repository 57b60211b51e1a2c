/*
 * Events list screen on the list base, with the main side menu and the Events tab selected. The
 * EventsFilter, built from the activity bundle, and the search box feed the current
 * EventsListFragment. A filter change restarts its loader with the new bundle, while text search
 * and search by id are forwarded as they are. Unlike the home screen, isSaveInStack answers false
 * for this screen.
 */
package ru.pelraro.android.optimum.core;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.filters.EventsFilter;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.fragments.EventsListFragment;
import ru.pelraro.android.optimum.core.fragments.MainMenuFragment;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;

/**
 * Events list under the main menu (cdc.intent.action.EVENTS_LIST).
 */
public class EventsListActivity extends BaseListActivity implements MainMenuFragment.IMainMenuActivity {

	@Override
	protected String getName() {
		final TabsManager tabsManager = Services.getTabsManager();
		return tabsManager.getTabTitle(TabType.Events);
	}

	@Override
	protected ProgressFragment createFragment(Bundle bundle) {
		return EventsListFragment.getInstance(bundle);
	}

	@Override
	protected CompositeFilter createFilter() {
		return new EventsFilter(this, getActivityBundle());
	}

	@Override
	protected void notifyFilterChanged(Bundle bundle) {
		// This cast and the two below rely on createFragment having made an EventsListFragment as
		// the current fragment.
		EventsListFragment fragment = (EventsListFragment) getCurrentFragment();
		fragment.startLoader(bundle);
	}

	@Override
	protected void notifySearchChanged(String text) {
		EventsListFragment fragment = (EventsListFragment) getCurrentFragment();
		fragment.searchQuery(text);
	}

	@Override
	protected void notifySearchById(int id) {
		EventsListFragment fragment = (EventsListFragment) getCurrentFragment();
		fragment.searchById(id);
	}

	@Override
	protected Fragment createMenuFragment() {
		return MainMenuFragment.newInstance();
	}

	@Override
	public TabType getSelectedTab() {
		return TabType.Events;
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
