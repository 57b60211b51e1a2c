/*
 * Builds the composite filter whose four sub-filters produce the Bundle that SupervisorTotalReport
 * reads, with each sub-filter registered under one of the public keys. The agent and client
 * choices come from Persons. The grade choices come from the values of one stored Attribute loaded
 * through PersistentFacade.
 */
package ru.pelraro.android.optimum.core.reports.supervisor.total;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.simple.DatePeriodFilter;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.Persons;

public class SupervisorTotalReportFilter extends CompositeFilter {
	/**
	 * The report's mapper reads its arguments through these same constants, so each key must stay
	 * paired with the filter registered under it below.
	 */
	public static final String KEY_DATE_PERIOD = "key_date_period";
	public static final String KEY_AGENT = "key_agent";
	public static final String KEY_CLIENT = "key_client";
	public static final String KEY_GRADE = "key_grade";
	
	public SupervisorTotalReportFilter(Context context, Bundle args) {
		init(context, args);
	}

	@Override
	protected void createFilters(Context context) {
		// The list starts empty, so the grade filter still gets a list when the attribute lookup
		// returns null.
		List list = new ArrayList();
		// attribute whose values are the grades offered in the grade filter
		Attribute a = PersistentFacade.getInstance().get(
				Attribute.class, 1650);

		if (a != null) {
			list = a.values();
		}
		
		DatePeriodFilter dateFilter = new DatePeriodFilter(context.getString(
				R.string.report_doc_category_date),
				context.getString(R.string.not_set));
		
		EnumerableFilter agentFilter = new EnumerableFilter(
				context.getString(R.string.report_supervisor_total_torgpred),
				EnumerablesList.allValues(context, Persons.getTeamMembers()));
		
		EnumerableFilter clientFilter = new EnumerableFilter(
				context.getString(R.string.report_supervisor_total_client),
				EnumerablesList.allValues(context, Persons.getClients()));
		
		EnumerableFilter gradeFilter = new EnumerableFilter(
				context.getString(R.string.report_supervisor_total_grade),
				EnumerablesList.allValues(context, list));
		
		// Each filter is registered under the key the report uses to read its value.
		addFilter(KEY_DATE_PERIOD, dateFilter);
		addFilter(KEY_AGENT, agentFilter);
		addFilter(KEY_CLIENT, clientFilter);
		addFilter(KEY_GRADE, gradeFilter);
	}
}
