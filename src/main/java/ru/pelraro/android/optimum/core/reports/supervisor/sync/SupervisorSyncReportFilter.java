/*
 * Sets up the filters for the sync report: a date period and a single-choice selector over the
 * supervisor's team members. Both filters are added under keys that SupervisorSyncReport reads
 * back, so the key constants must match between the two classes.
 */
package ru.pelraro.android.optimum.core.reports.supervisor.sync;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.simple.DatePeriodFilter;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;

public class SupervisorSyncReportFilter extends CompositeFilter{
	
	public final static String KEY_TEAM 		 = "key_team";
	public final static String KEY_DATE_PERIOD 			 = "key_date_period";

	private List<Person> _torgpreds;
	
	public SupervisorSyncReportFilter(final Context context, final Bundle data)
	{
		init(context, data);
	}

	@Override
	protected void createFilters(Context context) 
	{
	    // The team members are fetched again on each createFilters call and kept in a field.
	    _torgpreds = Persons.getTeamMembers();
	    
		// This filter is given only a title and a not-set label, with no start or end dates,
		// unlike the orders report filter.
		DatePeriodFilter periodFilter = new DatePeriodFilter(context.getString(R.string.report_doc_category_date), context.getString(R.string.not_set));
		// EnumerablesList.allValues wraps the team members as the list of choices for a
		// single-choice filter.
		EnumerableFilter teamFilter = new EnumerableFilter(context.getString(R.string.report_supervisor_total_torgpred), 
				EnumerablesList.allValues(context, _torgpreds));

		addFilter(KEY_DATE_PERIOD, periodFilter);
		addFilter(KEY_TEAM, teamFilter);
	}
}
