/*
 * Day results list shown under the Additional main tab with the main menu. Search, filtering and
 * saving are all turned off, and the fragment's arguments come from the intent instead of the base
 * activity. Back presses are passed to the fragment.
 */
package ru.pelraro.android.optimum.core;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.fragments.DayResultsListFragment;
import ru.pelraro.android.optimum.core.fragments.MainMenuFragment;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;

public class DayResultListActivity extends BaseListActivity implements MainMenuFragment.IMainMenuActivity {

	/**
	 * Modes a caller can pass under KEY_MODE; this activity only defines them.
	 */
	public enum Mode {
		View, DayOpen, DayClose
	}

	public static final String KEY_MODE = "key_mode"; 
	
	@Override
	public void onBackPressed() {
		
		// The activity does not call super here, so leaving the screen is up to the fragment's
		// finish.
		DayResultsListFragment fragment = (DayResultsListFragment) getCurrentFragment();
		fragment.finish();
	}
	
	@Override
	protected String getName()
	{
		final TabsManager tm = Services.getTabsManager();
		
		// Titled from the Additional tab, matching getSelectedTab.
		return tm.getTabTitle(TabType.Additional);
	}
	
	@Override
	protected boolean isSearchEnabled() {
		return false;
	}
	
	@Override
	protected void notifySearchChanged(String text) {
	}

	@Override
	protected void notifySearchById(int id) {
	}

	@Override
	protected boolean isSaveButtonVisible() {
		return false;
	}
	
	/**
	 * With the save button hidden and nothing reported as changed, saveData has no work and
	 * returns false.
	 */
	@Override
	protected boolean saveData() {
		return false;
	}
	
	@Override
	protected boolean isDataChanged() {
		return false;
	}

	@Override
	protected CompositeFilter createFilter() {
		// No filter is created, so notifyFilterChanged below has nothing to forward.
		return null;
	}

	@Override
	protected void notifyFilterChanged(Bundle bundle) {
	}
	
	@Override
	protected Fragment createFragment(Bundle bundle) {
		
		// The bundle passed in is ignored; the fragment always gets the intent's "KEY_BUNDLE"
		// extra, which may be null if the caller sent none.
		Bundle args = getIntent().getBundleExtra("KEY_BUNDLE");
		return DayResultsListFragment.getInstance(args);
	}

	@Override
	protected Fragment createMenuFragment() {
		return MainMenuFragment.newInstance();
	}

	@Override
	public TabType getSelectedTab() {
		return TabType.Additional;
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
