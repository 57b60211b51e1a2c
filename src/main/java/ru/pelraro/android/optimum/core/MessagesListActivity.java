/*
 * Shows the messages list as a top-level tab. The title comes from the tabs manager, the list
 * lives in a MessagesListFragment, and the filter panel is a MessagesFilter built from the
 * activity bundle. Filter changes, free-text search and id lookups from the base list activity are
 * all routed to the current fragment, which reloads or narrows its list. The main-menu callbacks
 * mark this tab as Messages, allow switching to other tabs and report false for isSaveInStack.
 */
package ru.pelraro.android.optimum.core;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.filters.MessagesFilter;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.fragments.MessagesListFragment;
import ru.pelraro.android.optimum.core.fragments.MainMenuFragment;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;

/**
 * Messages list under the main menu (cdc.intent.action.MESSAGES_LIST).
 */
public class MessagesListActivity extends BaseListActivity implements MainMenuFragment.IMainMenuActivity {

	@Override
	protected String getName() {
		final TabsManager tabsManager = Services.getTabsManager();
		return tabsManager.getTabTitle(TabType.Messages);
	}

	@Override
	protected ProgressFragment createFragment(Bundle bundle) {
		return MessagesListFragment.getInstance(bundle);
	}

	@Override
	protected CompositeFilter createFilter() {
		return new MessagesFilter(this, getActivityBundle());
	}

	@Override
	protected void notifyFilterChanged(Bundle bundle) {
		// Each filter change restarts the fragment's loader with the new filter bundle. Like the
		// search callbacks below, the cast assumes the current fragment is the
		// MessagesListFragment created by createFragment.
		MessagesListFragment fragment = (MessagesListFragment) getCurrentFragment();
		fragment.startLoader(bundle);
	}

	@Override
	protected void notifySearchChanged(String text) {
		MessagesListFragment fragment = (MessagesListFragment) getCurrentFragment();
		fragment.searchQuery(text);
	}

	@Override
	protected void notifySearchById(int id) {
		MessagesListFragment fragment = (MessagesListFragment) getCurrentFragment();
		fragment.searchById(id);
	}

	@Override
	protected Fragment createMenuFragment() {
		return MainMenuFragment.newInstance();
	}

	@Override
	public TabType getSelectedTab() {
		return TabType.Messages;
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
