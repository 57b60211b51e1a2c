/*
 * Shows a product report beside the product catalog: a CatalogFragment on the left and a
 * ReportViewFragment on the right. The report type read from the activity bundle selects both the
 * catalog's product filter and the filter panel, through Reports. Filter changes reload the report
 * directly. onResume makes the report the catalog's chooser listener, so choosing a catalog node
 * updates the report. Title and subtitle come from the intent, with the title falling back to the
 * Reports tab title; search is off.
 */
package ru.pelraro.android.optimum.core;

import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.fragments.CatalogFragment;
import ru.pelraro.android.optimum.core.fragments.ReportViewFragment;
import ru.pelraro.android.optimum.core.reports.Reports;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;

/**
 * A report over products (see {@link Reports#isReportCatalogable(int)}): the product catalog on the
 * left, the report of the chosen catalog node on the right.
 */
public class ReportCatalogViewActivity extends BaseDualActivity {

	/**
	 * The catalog holds the products the report's type admits (for van reports: those in the van).
	 */
	private final CatalogFragment.IFilterCheckerProvider _filterCheckerProvider = new CatalogFragment.IFilterCheckerProvider() {
		@Override
		public IProductFilter getFilterChecker(Bundle args) {
			// The bundle argument is ignored; the checker depends only on the report type.
			return Reports.createProductFilter(getReportType());
		}

		@Override
		public boolean isPartialView() {
			return false;
		}

		@Override
		public Document getDocument() {
			return null;
		}

		@Override
		public IProductFilter getFilterPartialChecker() {
			return null;
		}
	};

	/**
	 * Gives -1 when the bundle has no KEY_REPORT_TYPE. That value then goes unchanged to
	 * Reports.createProductFilter and Reports.createFilter.
	 */
	protected int getReportType() {
		return getActivityBundle().getInt(ReportViewFragment.KEY_REPORT_TYPE, -1);
	}

	@Override
	protected String getName() {
		String title = getIntent().getStringExtra("KEY_TITLE");
		// KEY_TITLE wins when present; otherwise the Reports tab title is used.
		return title != null ? title : Services.getTabsManager().getTabTitle(TabType.Reports);
	}

	@Override
	protected void initToolbar() {
		super.initToolbar();
		ActionBar actionBar = getSupportActionBar();
		String subtitle = getIntent().getStringExtra("KEY_SUBTITLE");
		if (actionBar != null && subtitle != null) {
			actionBar.setSubtitle(subtitle);
		}
	}

	@Override
	protected CompositeFilter createFilter() {
		return Reports.createFilter(this, getReportType(), getActivityBundle());
	}

	@Override
	protected Fragment createFragmentLeft(Bundle args) {
		CatalogFragment catalog = CatalogFragment.getInstance(args);
		catalog.setFilterCheckerProvider(_filterCheckerProvider);
		return catalog;
	}

	@Override
	protected Fragment createFragmentRight(Bundle args) {
		return ReportViewFragment.getInstance(args);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The catalog passes the chosen product groups on to the report.
		CatalogFragment catalog = (CatalogFragment) getLeftFragment();
		// Provider and listener are set again on each resume, so a catalog kept across recreation
		// points at this instance's provider and at the current report fragment.
		if (catalog != null) {
			catalog.setFilterCheckerProvider(_filterCheckerProvider);
			catalog.setChooserListener((ReportViewFragment) getRightFragment());
		}
	}

	@Override
	protected void notifyFilterChanged(Bundle bundle) {
		// Unlike the products screen, the filter goes to the report, not to the catalog.
		ReportViewFragment fragment = (ReportViewFragment) getRightFragment();
		fragment.startLoader(bundle);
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
}
