/*
 * Base composite for the education screens, with a status choice holding two fixed values and a
 * date period filter that starts from DatePeriod.create(). It has no constructor of its own, so
 * subclasses call init themselves. A subclass that extends createFilters calls super first, so
 * "status" and "date_period" are added before its own keys.
 */
package ru.pelraro.android.optimum.core.filters;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.base.Filter;
import ru.pelraro.android.optimum.core.filters.simple.DatePeriodFilter;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.logic.filters.EnumerableValue;

public class BaseEducationFilter extends CompositeFilter {

	@Override
	protected void createFilters(Context context) {
		
		String statusCaption = context.getString(R.string.filter_educ_status_caption);
		String dateCaption = context.getString(R.string.date);
		
		EnumerablesList statuses = EnumerablesList.allValues(context, getEducationStatuses(context));
		Filter statusFilter = new EnumerableFilter(statusCaption, statuses);
		Filter dateFilter = new DatePeriodFilter(dateCaption, context.getString(R.string.not_set), DatePeriod.create());
		
		addFilter("status", statusFilter);
		addFilter("date_period", dateFilter);
	}
	
	/**
	 * The ids 1 and 2 are what the status filter carries. Because there are two values, allValues
	 * adds its extra all-values entry on top of them.
	 */
	private List<? extends IValue> getEducationStatuses(Context context) {
		List<EnumerableValue> res = new ArrayList<EnumerableValue>();
		res.add(new EnumerableValue(1, context.getString(R.string.filter_educ_status_passed)));
		res.add(new EnumerableValue(2, context.getString(R.string.filter_educ_status_not_passed)));
		return res;
	}

}
