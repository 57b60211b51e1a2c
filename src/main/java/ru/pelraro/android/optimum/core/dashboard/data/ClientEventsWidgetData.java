/*
 * Loads a client's planned events for the given team, orders them newest first by creation date
 * and keeps at most five.
 */
package ru.pelraro.android.optimum.core.dashboard.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.common.Attributes;
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.logic.events.Events;

public class ClientEventsWidgetData extends InitableImpl {

    private static final int MAX_EVENTS_COUNT = 5;

    private List<Event> _events;

    @Override
    public void init(Bundle extras)
    {
        // Getting data for widget
        final ArrayList<Integer> agentsIds = extras.getIntegerArrayList("key_team");
        // -1 means there is no client id; then no query runs and _events stays null, which isEmpty
        // reports as empty.
        final int mClientId = extras.getInt("key_client", -1);
        if (mClientId != -1) {
            _events = Events.getEvents(null, null, mClientId, Attributes.Value.ATTRV_EVENT_STATE_PLANNED, -1, agentsIds);
            Collections.sort(_events, new Comparator<Event>() {
                @Override
                public int compare(Event lhs, Event rhs)
                {
                    // The arguments are swapped relative to natural order, which sorts creation
                    // dates in descending order; a null date would throw.
                    return rhs.getCreationDate().compareTo(lhs.getCreationDate());
                }
            });

            // Example: 8 events keep the first 5, and 3 events keep all 3. subList returns a view
            // backed by the sorted list.
            _events = _events.subList(0, Math.min(MAX_EVENTS_COUNT, _events.size()));
        }
    }

    public List<Event> getEvents()
    {
        return _events;
    }

    public boolean isEmpty()
    {
        return _events == null || _events.size() == 0;
    }
}
