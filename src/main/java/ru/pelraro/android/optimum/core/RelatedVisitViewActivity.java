/*
 * Shows a single visit through a RelatedVisitViewFragment inside a list activity with no filter
 * and no search, so the filter and search callbacks do nothing.
 */
package ru.pelraro.android.optimum.core;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.fragments.RelatedVisitViewFragment;
import ru.pelraro.android.optimum.core.fragments.ReportViewFragment;
import ru.pelraro.android.optimum.core.reports.supervisor.total.SupervisorTotalClientReport;

/**
 * Supervisor's view of the agent visit that his own visit is related to: the client report of the
 * supervisor total ("report_fid", "report_date", "report_torgpred_*"), where the visit is rated.
 */
public class RelatedVisitViewActivity extends BaseListActivity {

	@Override
	protected String getName()
	{
		return getString(R.string.single_visit);
	}

	@Override
	protected CompositeFilter createFilter() {
		return null;
	}

	@Override
	protected Fragment createFragment(Bundle bundle) {
		// Writes the report type into the given bundle itself before building the fragment. The
		// fragment therefore always gets SupervisorTotalClientReport.REPORT_ID, whatever the
		// caller passed under that key.
		bundle.putInt(ReportViewFragment.KEY_REPORT_TYPE, SupervisorTotalClientReport.REPORT_ID);
		return RelatedVisitViewFragment.getInstance(bundle);
	}

	@Override
	protected boolean isSearchEnabled() {
		return false;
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
}
