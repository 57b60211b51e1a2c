/*
 * Fetches planned events for the given team with no date bounds, orders them newest first and
 * keeps only a short prefix. getEvents and isEmpty read that prefix after init.
 */
package ru.pelraro.android.optimum.supervisor.dashboard.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.common.Attributes;
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.logic.events.Events;

/**
 * Holds the five newest planned events for the team given under "key_team".
 */
public class AgentEventsWidgetData extends InitableImpl {

    private static final int MAX_EVENTS_COUNT = 5;
    private List<Event> _events;

    @Override
    public void init(Bundle args) {
        ArrayList<Integer> teamMembers = args.getIntegerArrayList("key_team");
        // Only the planned state and the team list are passed as concrete filters here.
        _events = Events.getEvents(null, null, -1, Attributes.Value.ATTRV_EVENT_STATE_PLANNED, -1, teamMembers);
        Collections.sort(_events, new Comparator<Event>() {
            @Override
            public int compare(Event lhs, Event rhs) {
                // The arguments are reversed, rhs before lhs, so the order is descending: creation
                // dates 3, 1, 2 sort as 3, 2, 1.
                return rhs.getCreationDate().compareTo(lhs.getCreationDate());
            }
        });
        // subList returns a view over the sorted list, not a copy. Math.min keeps the end index
        // valid when there are fewer than five events, so 3 events give the range 0 to 3.
        _events = _events.subList(0, Math.min(MAX_EVENTS_COUNT, _events.size()));
    }

    public List<Event> getEvents() {
        return _events;
    }

    public boolean isEmpty() {
        return _events == null || _events.size() == 0;
    }

}
