/*
 * Sets up the filter panel for the common supervisor summary: a date chooser that starts at today,
 * a choice among team members and a choice among clients, with the last two built with
 * EnumerablesList.allValues. The three filters are registered under KEY_DATE, KEY_AGENT and
 * KEY_CLIENT, the keys SupervisorTotalCommonReport.loadData reads from its bundle, so renaming a
 * key here has to be matched there. The constructor passes the saved state to init from
 * CompositeFilter.
 */
package ru.pelraro.android.optimum.core.reports.supervisor.total;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.simple.DateFilter;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.logic.Persons;

public class SupervisorTotalCommonReportFilter extends CompositeFilter {

    /**
     * Bundle keys shared with the report; loadData falls back to now and to -1 when they are
     * missing.
     */
    public static final String KEY_DATE = "key_date";
    public static final String KEY_AGENT = "key_agent";
    public static final String KEY_CLIENT = "key_client";

    public SupervisorTotalCommonReportFilter(Context context, Bundle state) {

        init(context, state);

    }

    @Override
    protected void createFilters(Context context) {
        DateFilter dateFilter = new DateFilter(context.getString(R.string.report_supervisor_total_date),
                DateUtils.nowDate(), false);
        EnumerableFilter agentFilter = new EnumerableFilter(context.getString(R.string.report_supervisor_total_torgpred),
                EnumerablesList.allValues(context, Persons.getTeamMembers()));
        EnumerableFilter clientFilter = new EnumerableFilter(context.getString(R.string.report_supervisor_total_client),
                EnumerablesList.allValues(context, Persons.getClients()));

        addFilter(KEY_DATE, dateFilter);
        addFilter(KEY_AGENT, agentFilter);
        addFilter(KEY_CLIENT, clientFilter);
    }
}
