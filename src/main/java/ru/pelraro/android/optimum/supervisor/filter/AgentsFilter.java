/*
 * Builds the agent list filter with one team choice, taken from Persons.getCities and saved under
 * the key AgentsFilter.
 */
package ru.pelraro.android.optimum.supervisor.filter;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.baseui.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.baseui.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.core.filters.base.CommonCompositeFilter;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;

public class AgentsFilter extends CommonCompositeFilter {

    public AgentsFilter(Context context, Bundle savedInstanceState) {
        init(context, savedInstanceState);
    }


    @Override
    protected void createFilters(Context context) {
        final List<Person> cities = Persons.getCities();
        // With one team or none there is nothing to choose, so the list defaults to its first
        // entry and the filter is hidden; with two or more, all values are offered and the filter
        // is shown.
        boolean disabled = cities.size() <= 1;

        EnumerableFilter cityFilter = new EnumerableFilter(context.getString(R.string.team),
                (disabled ? EnumerablesList.firstAsDefault(context, cities) : EnumerablesList.allValues(context, cities)), true);
        cityFilter.setVisible(!disabled);
        addFilter("key_team", cityFilter);
    }

    @Override
    public String getSavingKey() {
        return "AgentsFilter";
    }

}
