/*
 * Builds an expandable filter whose group and child entries come from string-array resources.
 * create() loads the groups and the child entries, appends the event status list to the children,
 * and wraps the groups with a not-specified entry. The constructor hands the children to Impl,
 * which lets only the group with id ITEM_EVENTFUL_ID expand.
 */
package ru.pelraro.android.optimum.supervisor.filter.common;

import android.content.Context;

import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.base.IExpandableFilter;
import ru.pelraro.android.optimum.core.filters.simple.AbsEnumerableFilter;
import ru.pelraro.android.optimum.core.filters.simple.ExpandableFilter;
import ru.pelraro.android.optimum.logic.events.Events;
import ru.pelraro.android.optimum.logic.filters.ClientEventsState;

public class ClientEventsFilter extends ExpandableFilter {
    private static final int ITEM_EVENTFUL_ID = 1;

    public ClientEventsFilter(String name, List<IValue> groups, List<IValue> childValues) {
        super(name, groups, new Impl(childValues));
    }

    public static ClientEventsFilter create(Context context) {
        List<IValue> groups = AbsEnumerableFilter.createFromResource(context, R.array.client_events_filter_groups);

        List<IValue> childValues = AbsEnumerableFilter.createFromResource(context, R.array.client_events_filter_childs,
                ClientEventsState.ALL.id());

        // Statuses are appended after the resource entries, so they come after them in the child
        // list; this relies on the returned list being modifiable.
        childValues.addAll(Events.getStatusList());

        String filterName = context.getString(R.string.client_event_filter_name);

        return new ClientEventsFilter(filterName, EnumerablesList.notSpecified(context, groups), childValues);
    }

    private static class Impl implements IExpandableFilter {
        private final List<IValue> _values;

        Impl(List<IValue> values) {
            _values = values;
        }

        @Override
        public List<IValue> valuesOf(IValue value) {
            // The group with id 1 gets the shared child list; every other group gets null, meaning
            // it has no children. Each call returns the same list instance.
            return value.id() == ITEM_EVENTFUL_ID ? _values : null;
        }
    }
}
