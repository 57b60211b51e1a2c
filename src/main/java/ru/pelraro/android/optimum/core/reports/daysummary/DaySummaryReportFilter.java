/*
 * Offers a single date picker for the day summary report under KEY_DATE, whose value
 * DaySummaryReport reads with getLong as a timestamp.
 */
package ru.pelraro.android.optimum.core.reports.daysummary;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.simple.DateFilter;

public class DaySummaryReportFilter extends CompositeFilter {

	public static final String KEY_DATE = "key_date";
	
	public DaySummaryReportFilter(Context context, Bundle initialValues) {
		init(context, initialValues);
	}
	
	@Override
	protected void createFilters(Context context) {
		addFilter( KEY_DATE, new DateFilter(context.getString(R.string.ReportDateCaption)));	
	}
}
