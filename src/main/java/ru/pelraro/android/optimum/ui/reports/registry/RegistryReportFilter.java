/*
 * Holds two date filters for the report's start and end dates. They are added in that order, so
 * the constants 0 and 1 address them, and each getter casts the filter at its index back to
 * DateFilter and returns its value.
 */
package ru.pelraro.android.optimum.ui.reports.registry;

import java.util.Date;

import ru.pelraro.android.optimum.logic.filters.CompositeFilter;
import ru.pelraro.android.optimum.logic.filters.DateFilter;

/** Defines filter for Registry report
 */
public class RegistryReportFilter extends CompositeFilter {

	private static final int REPORT_DATE_FROM_FILTER = 0;
	private static final int REPORT_DATE_TO_FILTER   = 1;


	public static class Parameters {
		public String reportStartDateCaption;
		public String reportEndDateCaption;
	}

	/**
	 * The order of these two calls must match REPORT_DATE_FROM_FILTER and REPORT_DATE_TO_FILTER.
	 */
	public RegistryReportFilter(Parameters p) {
		addFilter(new DateFilter(p.reportStartDateCaption));
		addFilter(new DateFilter(p.reportEndDateCaption));
	}

	public Date getReportStartDate() {
		DateFilter fcd = ((DateFilter) getFilterAt(REPORT_DATE_FROM_FILTER));
		return fcd.getValue();
	}

	public Date getReportEndDate() {
		DateFilter fcd = ((DateFilter) getFilterAt(REPORT_DATE_TO_FILTER));
		return fcd.getValue();
	}

}
