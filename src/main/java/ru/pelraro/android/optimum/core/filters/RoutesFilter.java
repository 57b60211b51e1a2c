/*
 * Builds the routes filter from a date preset to DateUtils.nowDate() and a visit status choice of
 * visited or not visited, registered under key_data and key_visit_status.
 */
package ru.pelraro.android.optimum.core.filters;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.simple.DateFilter;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.logic.filters.EnumerableValue;

/**
 * Routes filter.
 * 
 *
 */
public class RoutesFilter extends CompositeFilter {

	public RoutesFilter(Context main, Bundle bundle) {
		init(main, bundle);
	}

	/**
	 * Saving key.
	 * @return Saving key.
	 */
	@Override
	public String getSavingKey() {
		return "RoutesFilter";
	}

	@Override
	protected void createFilters(Context main) {
		
        DateFilter dateFilter = new DateFilter(main.getString(R.string.date), 
        		DateUtils.nowDate(), false);
        // The date part is set as non-restorable before it is added, while the status part keeps
        // its default.
        dateFilter.setRestorable(false);
		addFilter("key_data", dateFilter);
		
 		List<EnumerableValue> values = new ArrayList<EnumerableValue>();
 		// The value ids are the string resource ids themselves, so code that reads the status must
 		// compare against R.string.visited and R.string.notVisited, not against small numbers.
 		values.add(new EnumerableValue(R.string.visited, main.getString(R.string.visited)));
 		values.add(new EnumerableValue(R.string.notVisited, main.getString(R.string.notVisited)));

		addFilter("key_visit_status",
				new EnumerableFilter(main.getString(R.string.status),
						EnumerablesList.allValues(main, values)));
	}
	
}
