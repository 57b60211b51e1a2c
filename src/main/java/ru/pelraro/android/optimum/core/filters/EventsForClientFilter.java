/*
 * Builds the event filters for one client. It adds a status choice from Events.getStatusList()
 * through allValues under KEY_STATUS, then a date period under KEY_DATE_PERIOD. EventsFilter calls
 * this first and then adds its own keys.
 */
package ru.pelraro.android.optimum.core.filters;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.base.Filter;
import ru.pelraro.android.optimum.core.filters.simple.DatePeriodFilter;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.events.Events;

public class EventsForClientFilter extends CompositeFilter {

	public static final String KEY_STATUS = "key_status";
	public static final String KEY_DATE_PERIOD = "key_date_period";

	public EventsForClientFilter(Context context, Bundle b) {
		init(context, b);
	}

	@Override
	protected void createFilters(Context context) {
		// Status
		ArrayList<AttributeValue> statusList = Events.getStatusList();
		Filter statusFilter = new EnumerableFilter(
				context.getString(R.string.event_status),
				EnumerablesList.allValues(context, statusList));
		addFilter(KEY_STATUS, statusFilter);

		// Date Period
		Filter datePeriodFilter = new DatePeriodFilter(
				context.getString(R.string.event_date_period),
				context.getString(R.string.not_set), null, null, true);
		
		addFilter(KEY_DATE_PERIOD, datePeriodFilter);
	}

}
