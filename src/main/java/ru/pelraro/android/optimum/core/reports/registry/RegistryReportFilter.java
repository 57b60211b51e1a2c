/*
 * Composite filter for the registry report that holds one date-period filter, stored under
 * KEY_DATE_PERIOD.
 */
package ru.pelraro.android.optimum.core.reports.registry;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.simple.DatePeriodFilter;

public class RegistryReportFilter extends CompositeFilter {
	
	/**
	 * RegistryReportView.update reads the chosen DatePeriod from the bundle under this same key.
	 */
	public static final String KEY_DATE_PERIOD = "key_date_period";
		
	public RegistryReportFilter(Context context, Bundle bundle){
		init(context, bundle);
	}
	
	//region CompositeFilter
	
	@Override
    protected void createFilters(Context context) {
		addFilter(KEY_DATE_PERIOD, new DatePeriodFilter(context.getString(R.string.report_registry_date), 
				context.getString(R.string.not_set)));
	}
	
	//endregion
}
