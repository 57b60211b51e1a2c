/*
 * Defines the filter form for the alcohol day summary: a single date field stored under key_date,
 * the same key AlcoholDaySummaryReport reads when it loads data for the chosen day.
 */
package ru.pelraro.android.optimum.core.reports.alcoholdaysummary;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.simple.DateFilter;

public class AlcoholDaySummaryReportFilter extends CompositeFilter {
	
	private static final String KEY_DATE = "key_date";

	public AlcoholDaySummaryReportFilter(final Context context, Bundle params) {
		super();
		init(context, params);
	}
		
	@Override
	protected void createFilters(final Context context) {
		
		addFilter(KEY_DATE, 
			new DateFilter(context.getString(R.string.ReportDateCaption)));
	}
}
