/*
 * Builds a schedule filter with one client selector, and carries an optional year and month from
 * the incoming arguments into the bundle it produces.
 */
package ru.pelraro.android.optimum.supervisor.filter;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.logic.Person;

public class ScheduleViewFilter extends CompositeFilter {
	public static final String KEY_CLIENT = "person_id";
	public static final String KEY_YEAR = "year";
	public static final String KEY_MONTH = "month";
	
	/**
	 * Both stay null unless the arguments hold both year and month; a year or month on its own is
	 * ignored.
	 */
	private Integer _year;
	private Integer _month;
	
	
	public ScheduleViewFilter(Context ctx, Bundle args) {
		super();
		if(args != null) {
			if(args.containsKey(KEY_YEAR) && args.containsKey(KEY_MONTH)) {
				_year = args.getInt(KEY_YEAR);
				_month = args.getInt(KEY_MONTH);
			}
		}
		init(ctx, args);
		
	}

	@Override
	protected void createFilters(Context ctx) {
        List<Person> clients = OptimumApplication.app().getTeamMembers();
        EnumerableFilter client = new EnumerableFilter(ctx.getString(R.string.schedule_filter_client),
                EnumerablesList.firstAsDefault(ctx, clients));
        addFilter(KEY_CLIENT, client);
	}
	
	@Override
	public Bundle getBundle() {
		Bundle ret = super.getBundle();
		// The pair is written back under argument_year and argument_month, not under the year and
		// month keys it was read from. For arguments year=Y and month=M, the returned bundle gains
		// argument_year=Y and argument_month=M.
		if(_year != null && _month != null) {
			ret.putInt("argument_year", _year);
			ret.putInt("argument_month", _month);
		}
		return ret;
	}

	@Override
	public String getSavingKey() {
		return "ScheduleFilter";
	}    
}
