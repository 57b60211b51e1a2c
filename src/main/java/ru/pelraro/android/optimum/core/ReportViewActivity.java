/*
 * Shows one report in a ReportViewFragment, with the report's own filter panel chosen by Reports
 * from the report type. Filter changes restart the report's loader. Search is off, so the search
 * callbacks are empty.
 */
package ru.pelraro.android.optimum.core;

import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.fragments.ReportViewFragment;
import ru.pelraro.android.optimum.core.reports.Reports;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;

/**
 * One report (extras: "KEY_BUNDLE" with "key_report_type" and the report's parameters,
 * "KEY_TITLE", "KEY_SUBTITLE"); the report's own filter is in the filter panel.
 */
public class ReportViewActivity extends BaseListActivity {

	protected int getReportType() {
		// Gives -1 when KEY_REPORT_TYPE is missing; createFilter passes that on to
		// Reports.createFilter unchanged.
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
		// Without KEY_SUBTITLE the subtitle is not touched.
		if (actionBar != null && subtitle != null) {
			actionBar.setSubtitle(subtitle);
		}
	}

	@Override
	protected Fragment createFragment(Bundle bundle) {
		return ReportViewFragment.getInstance(bundle);
	}

	@Override
	protected CompositeFilter createFilter() {
		return Reports.createFilter(this, getReportType(), getActivityBundle());
	}

	@Override
	protected void notifyFilterChanged(Bundle bundle) {
		// The filter bundle goes straight to the report fragment's loader. The cast assumes the
		// current fragment is the one createFragment built.
		ReportViewFragment fragment = (ReportViewFragment) getCurrentFragment();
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
