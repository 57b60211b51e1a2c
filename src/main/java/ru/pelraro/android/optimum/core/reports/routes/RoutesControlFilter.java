/*
 * Defines the filters for the route control report: a date under KEY_DATE that defaults to
 * yesterday, and a multi-choice employee list under KEY_AGENT built from the team members.
 * RoutesControlData reads the chosen values from the bundle under these same keys.
 */
package ru.pelraro.android.optimum.core.reports.routes;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.simple.DateFilter;
import ru.pelraro.android.optimum.core.filters.simple.MultiEnumerableFilter;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;

public class RoutesControlFilter extends CompositeFilter {

    public static final String KEY_DATE = "key_date";
    public static final String KEY_AGENT = "key_agent";

    public RoutesControlFilter(Context context, Bundle args) {
        // Setup is handed to the base class init together with the passed arguments.
        init(context, args);
    }

    @Override
    protected void createFilters(Context context) {
        // The default date is one day before now; false is passed to DateFilter as it stands.
        addFilter(KEY_DATE, new DateFilter(
                context.getString(R.string.ReportDateCaption),
                DateUtils.addDays(DateUtils.nowDate(), -1), false));

        // The team member list is read once, when the filters are created.
        final List<Person> members = Persons.getTeamMembers();
        addFilter(KEY_AGENT, new MultiEnumerableFilter(context, context.getString(R.string.employee), members));
    }
}
