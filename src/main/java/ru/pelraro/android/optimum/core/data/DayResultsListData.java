/*
 * Holds a day-results report, built from report id 998, and the HTML file rendered from it for
 * display. The first init creates the report and later calls update it from the new bundle; the
 * HTML is regenerated on every init. It also decides whether a new day-result document may be
 * created and whether the screen is read-only.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;

import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.logic.DayManager;
import ru.pelraro.android.optimum.core.reports.ReportHTMLBuilder;
import ru.pelraro.android.optimum.core.reports.Reports;
import ru.pelraro.android.optimum.core.reports.dayresult.DayResultReport;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;
import ru.pelraro.android.optimum.logic.DocumentType;

public class DayResultsListData extends InitableImpl {

	private static final String TAG = "DayResultsListData";
	private String _reportFile;
	private DayResultReport _report;

	public DayResultsListData() {

	}

	@Override
	public void init(Bundle bundle) {
		if (_report == null) {
			_report = (DayResultReport)Reports.createReport(getContext(),
					998, bundle);
		} else {
			_report.update(bundle);
		}
		_reportFile = ReportHTMLBuilder.generateHtml(getContext(), _report);
	}

	public String getReportUrl() {
		return _reportFile;
	}

	public DayResultReport getReport() {
		return _report;
	}

	/**
	 * Requires that document type 104 exists and that the report's latest document is absent or
	 * not dated today, which allows at most one new document per day from here.
	 */
	public boolean canCreateNewDocument() {
		DocumentType type = DocumentType.get(104);

		if (type != null) {
			Date lastDate = _report.getLastDocumentDate();
			return lastDate == null || !DateUtils.isToday(lastDate);
		}

		// Reached only when type 104 is missing; the warning is logged and creation is refused.
		Logger.warn(TAG, "Can't create new document, no document type = %d", 104);
		return false;
	}

	public boolean isReadOnly() {
		final TabsManager tabsManager = Services.getTabsManager();
		final DayManager dayManager = DayManager.getInstance();
		return !tabsManager.isTabEditable(TabType.Additional) || dayManager.isReadOnly();
	}
}
