/*
 * Visits filter with a single date-period part under key_date_period, captioned with
 * report_routes_time and built with null for both dates.
 */
package ru.pelraro.android.optimum.core.filters;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.simple.DatePeriodFilter;

/**
 * Visits filter.
 * 
 *
 */
public class VisitsFilter extends CompositeFilter {

    public VisitsFilter(Context main, Bundle bundle) {    	
    	init(main, bundle);        
    }

	@Override
	protected void createFilters(Context main) {
		// Neither bound is preset here, unlike the message filter, which seeds both bounds with
		// now.
		addFilter(
				"key_date_period",
				new DatePeriodFilter(
						main.getString(R.string.report_routes_time),
							main.getString(R.string.not_set), null, null, true));
	}

}
