/*
 * Top-level client list screen with the main menu. It pairs a ClientsFilter built from the
 * activity bundle with a single ClientsListFragment, and forwards filter changes, text search and
 * id search to that fragment. Its title comes from the configured Clients tab.
 */
package ru.pelraro.android.optimum.core;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.filters.ClientsFilter;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.fragments.ClientsListFragment;
import ru.pelraro.android.optimum.core.fragments.MainMenuFragment;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;

public class ClientsListActivity extends BaseListActivity implements MainMenuFragment.IMainMenuActivity {

	@Override
	protected String getName()
	{
		final TabsManager tm = Services.getTabsManager();
		
		return tm.getTabTitle(TabType.Clients);
	}

	@Override
	protected CompositeFilter createFilter() {
		return new ClientsFilter(this, getActivityBundle());
	}
	
	@Override
	protected ProgressFragment createFragment(Bundle bundle) {
		return ClientsListFragment.getInstance(bundle);
	}


	@Override
	protected void notifyFilterChanged(Bundle bundle) {
		
		// The cast assumes the current fragment is the ClientsListFragment made by createFragment;
		// the same holds for both search methods.
		ClientsListFragment fragment = (ClientsListFragment) getCurrentFragment();
		fragment.startLoader(bundle);
	}

	@Override
	protected void notifySearchChanged(String text) {
		ClientsListFragment fragment = (ClientsListFragment) getCurrentFragment();
		fragment.searchQuery(text);
	}

	@Override
	protected void notifySearchById(int id) {
		ClientsListFragment fragment = (ClientsListFragment) getCurrentFragment();
		fragment.searchById(id);
	}

	@Override
	protected Fragment createMenuFragment() {
		return MainMenuFragment.newInstance();
	}

	@Override
	public TabType getSelectedTab() {
		// Tells the main menu which tab to highlight as current.
		return TabType.Clients;
	}

	@Override
	public boolean canGotoOtherTab() {
		// Reports that navigating to other main tabs is allowed and that this screen is not kept
		// on the back stack.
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
