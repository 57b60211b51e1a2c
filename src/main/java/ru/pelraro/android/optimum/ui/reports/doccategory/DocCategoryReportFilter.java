/*
 * Holds the two date filters of the document-category report and reads back the chosen dates. The
 * constructor adds the start filter and then the end filter, and the index constants must follow
 * that order, because each getter fetches its filter by position and casts it to DateFilter.
 */
package ru.pelraro.android.optimum.ui.reports.doccategory;

import java.util.Date;

import ru.pelraro.android.optimum.logic.filters.CompositeFilter;
import ru.pelraro.android.optimum.logic.filters.DateFilter;

public class DocCategoryReportFilter extends CompositeFilter {

	public static class Parameters {
		public String reportStartDateCaption;
		public String reportEndDateCaption;
	}

	private static final int REPORT_DATE_FROM_FILTER = 0;
	private static final int REPORT_DATE_TO_FILTER = 1;

	
	public DocCategoryReportFilter(Parameters params) {
		addFilter(new DateFilter(params.reportStartDateCaption));
		addFilter(new DateFilter(params.reportEndDateCaption));
	}
	
	public Date getReportStartDate() {
		DateFilter filter = (DateFilter)getFilterAt(REPORT_DATE_FROM_FILTER);
		return filter.getValue();
	}

	public Date getReportEndDate() {
		DateFilter filter = (DateFilter)getFilterAt(REPORT_DATE_TO_FILTER);
		return filter.getValue();
	}
}
