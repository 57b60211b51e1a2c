/*
 * Builds the route editor filters: a route type chosen from four fixed options and a route date.
 * The date filter is kept in a field so callers can switch it on or off through enableDateFilter
 * after construction.
 */
package ru.pelraro.android.optimum.supervisor.filter;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.simple.DateFilter;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.logic.filters.EnumerableValue;

public class RoutesEditorFilter extends CompositeFilter {
	public static final String KEY_TYPE = "key_type";
	public static final String KEY_DATE = "key_date";
	
	/**
	 * These are the ids of the route type options. Each one is paired with its caption in
	 * createFilters, so the type filter's values carry ids 0 to 3.
	 */
	public static final int PRESENT_CURRENT_ROUTE = 0;
	public static final int ABSENT_CURRENT_ROUTE = 1;
	public static final int ABSENT_CIRCLE_ROUTE = 2;
	public static final int ABSENT_FUTURE_ROUTE = 3;
	
	private DateFilter _filterDate;
	
	public RoutesEditorFilter(Context ctx, Bundle args) {
		super();
		init(ctx, args);
	}

	@Override
	protected void createFilters(Context ctx) {
		// Captions are read from the application object rather than from ctx, but ctx is still
		// passed to allValues.
		OptimumApplication app = OptimumApplication.app();
		
		// The capacity of four matches the four options added below.
		ArrayList<EnumerableValue> values = new ArrayList<EnumerableValue>(4);
		values.add(new EnumerableValue(PRESENT_CURRENT_ROUTE, app.getString(R.string.present_current_route)));
		values.add(new EnumerableValue(ABSENT_CURRENT_ROUTE, app.getString(R.string.absent_current_route)));
		values.add(new EnumerableValue(ABSENT_CIRCLE_ROUTE, app.getString(R.string.absent_circle_route)));
		values.add(new EnumerableValue(ABSENT_FUTURE_ROUTE, app.getString(R.string.absent_future_route)));
        EnumerableFilter filterType = new EnumerableFilter(app.getString(R.string.route_type),
                EnumerablesList.allValues(ctx, values));

		_filterDate = new DateFilter(app.getString(R.string.route_date),
				DateUtils.nowDate(), false);
		
        addFilter(KEY_TYPE, filterType);
        addFilter(KEY_DATE, _filterDate);
	}
	
	/**
	 * Requires createFilters to have run first, since _filterDate is assigned only there.
	 */
	public void enableDateFilter(boolean enable) {
		_filterDate.setEnabled(enable);
	}
}
