/*
 * Builds a filter with one month selector and then reads its stored JSON state from Options, using
 * the same key that getSavingKey returns.
 */
package ru.pelraro.android.optimum.supervisor.filter;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.simple.MonthFilter;
import ru.pelraro.android.optimum.logic.common.Options;

public class ScheduleListFilter extends CompositeFilter {
	public static final String KEY_MONTH = "key_month";
	
	public ScheduleListFilter(Context ctx, Bundle args) {
		super();
		init(ctx, args);
	}

	@Override
	protected void createFilters(Context ctx) {
		
		MonthFilter month = new MonthFilter(OptimumApplication.app().
                getString(R.string.schedule_month));
		
		addFilter(KEY_MONTH, month);

		// Loading comes after addFilter, so the month filter is already registered. When nothing
		// is stored, the empty default string is passed to loadFromJson.
		String jsonStr = Options.getInstance().get("SchedulesFilter", "");
		loadFromJson(jsonStr);
	}
	
	@Override
	public String getSavingKey() {
		return "SchedulesFilter";
	}	
}
