/*
 * Sets up the filters for the supervisor orders report. There are two: a date period and a
 * multi-select of the supervisor's team members. Each filter is added under a key that
 * SupervisorOrdersReport reads back from its Bundle, so the key constants must match between the
 * two classes.
 */
package ru.pelraro.android.optimum.core.reports.supervisor.orders;

import android.content.Context;
import android.os.Bundle;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.simple.DatePeriodFilter;
import ru.pelraro.android.optimum.core.filters.simple.MultiEnumerableFilter;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;

public class SupervisorOrdersReportFilter extends CompositeFilter {
	
	public final static String KEY_AGENT 		 = "key_agent";
	public final static String KEY_DATE_PERIOD 			 = "key_date_period";
	
	public SupervisorOrdersReportFilter(final Context context, final Bundle data)
	{
		init(context, data);
	}

	@Override
	protected void createFilters(Context context) 
	{
		// Setting only DAY_OF_MONTH keeps the current time of day. On the 17th at 14:05, start
		// becomes the 1st of the same month at 14:05, and the default range ends at
		// DateUtils.nowDate().
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		Date start = c.getTime();
	    DatePeriodFilter periodFilter = new DatePeriodFilter(context.getString(R.string.report_doc_category_date), context.getString(R.string.not_set), start, DateUtils.nowDate());
		List<Person> torgpreds = Persons.getTeamMembers();
		// The team members from Persons.getTeamMembers are the choices offered for selection.
		MultiEnumerableFilter salesRepsFilter = new MultiEnumerableFilter(context, context.getString(R.string.employee), torgpreds);

		addFilter(KEY_DATE_PERIOD, periodFilter);
		addFilter(KEY_AGENT, salesRepsFilter);
	}
}
