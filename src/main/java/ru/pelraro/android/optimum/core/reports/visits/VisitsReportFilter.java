/*
 * Defines the filters for the visits report: a client picker over all clients and a date period
 * with a "not set" label. The constructor passes the context and arguments to the base class init.
 * The two key constants name these filters and are also the keys that VisitsReportData reads from
 * the arguments, so the filter and the data loader must use the same strings.
 */
package ru.pelraro.android.optimum.core.reports.visits;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.simple.DatePeriodFilter;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.logic.Persons;

public class VisitsReportFilter extends CompositeFilter{

	public final static String KEY_CLIENT_ID = "key_client";
	public final static String KEY_DATE_PERIOD = "key_date_period";
	
	public VisitsReportFilter(Context context, Bundle args){
		init(context, args);
	}
	
	@Override
	protected void createFilters(Context context) {
		
		DatePeriodFilter filterPeriod = new DatePeriodFilter(context.getString(R.string.report_docs_filter_dates), context.getString(R.string.not_set));
		// The client filter is registered before the date period. Its choices come from
		// Persons.getClients, wrapped by EnumerablesList.allValues.
		addFilter(KEY_CLIENT_ID, new EnumerableFilter(context.getString(R.string.report_docs_filter_client), EnumerablesList.allValues(context, Persons.getClients())));
		addFilter(KEY_DATE_PERIOD, filterPeriod);
	}
	
}
