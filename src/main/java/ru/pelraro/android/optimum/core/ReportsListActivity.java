/*
 * Shows the report tree as the Reports tab in a ReportsListFragment, with the main menu alongside.
 * There is no filter and no search, so the filter and search callbacks do nothing. The main-menu
 * callbacks mark this as the Reports tab, allow switching to other tabs and report false for
 * isSaveInStack.
 */
package ru.pelraro.android.optimum.core;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.fragments.MainMenuFragment;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.core.fragments.ReportsListFragment;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;

/**
 * Tree of the available reports under the main menu (cdc.intent.action.REPORTS_LIST); a report
 * opens in {@link ReportViewActivity} or {@link ReportCatalogViewActivity}.
 */
public class ReportsListActivity extends BaseListActivity implements MainMenuFragment.IMainMenuActivity {

	@Override
	protected String getName() {
		final TabsManager tabsManager = Services.getTabsManager();
		return tabsManager.getTabTitle(TabType.Reports);
	}

	@Override
	protected ProgressFragment createFragment(Bundle bundle) {
		return ReportsListFragment.getInstance(bundle);
	}

	@Override
	protected CompositeFilter createFilter() {
		// Null means no filter, which is why notifyFilterChanged is empty.
		return null;
	}

	@Override
	protected void notifyFilterChanged(Bundle bundle) {
	}

	@Override
	protected void notifySearchChanged(String text) {
	}

	@Override
	protected void notifySearchById(int id) {
	}

	@Override
	protected boolean isSearchEnabled() {
		return false;
	}

	@Override
	protected Fragment createMenuFragment() {
		return MainMenuFragment.newInstance();
	}

	@Override
	public TabType getSelectedTab() {
		return TabType.Reports;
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
