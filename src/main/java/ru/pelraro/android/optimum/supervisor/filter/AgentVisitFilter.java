/*
 * Builds the filter set for the agent visit report: a date period and a multi-choice client list,
 * each registered under its own key and saved under a fixed name. The constructor passes the
 * context and saved state to the base init. createFilters supplies the two sub-filters, and
 * getSavingKey gives the name they are stored under.
 */
package ru.pelraro.android.optimum.supervisor.filter;

import android.content.Context;
import android.os.Bundle;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.baseui.filters.simple.DatePeriodFilter;
import ru.pelraro.android.optimum.baseui.filters.simple.MultiEnumerableFilter;
import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.filters.base.CommonCompositeFilter;
import ru.pelraro.android.optimum.core.filters.base.LazyEnumerablesList;
import ru.pelraro.android.optimum.logic.Persons;

/**
 * Filter on report agent visits by date and client
 */
public class AgentVisitFilter extends CommonCompositeFilter {

    public AgentVisitFilter(Context context, Bundle savedInstanceState) {
        init(context, savedInstanceState);
    }

    @Override
    protected void createFilters(Context context) {
        Date today = DateUtils.nowDate();

        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        // Only the day field changes, so the default period runs from the 1st of the current month
        // to today; for example, today = 17 March gives 1–17 March.
        cal.set(Calendar.DAY_OF_MONTH, 1);

        Date firstDay = cal.getTime();
        DatePeriodFilter dateFilter = new DatePeriodFilter(context.getString(R.string.report_routes_time),
                firstDay, today, true);
        dateFilter.setUndefinedValue(context.getString(R.string.not_set));
        addFilter("key_date_period", dateFilter);

        // Clients are supplied through a callback instead of being read here, so
        // Persons.getClients runs only when the list calls init.
        final LazyEnumerablesList.IInitializer clientsInitializer = new LazyEnumerablesList.IInitializer() {
            @Override
            public List<? extends IValue> init() {
                return Persons.getClients();
            }
        };

        final MultiEnumerableFilter clientsFilter = new MultiEnumerableFilter
                (context, context.getString(R.string.client), LazyEnumerablesList.allValues(context, clientsInitializer));

        addFilter("key_clients", clientsFilter);
    }

    @Override
    public String getSavingKey() {
        return "AgentVisitFilter";
    }
}
