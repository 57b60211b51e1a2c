/*
 * Gathers the two counters shown on the main menu: unread messages and today's events whose status
 * is one of the planned statuses. Both are computed once in init and read back through the
 * getters.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;

import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.baseui.loaders.InitableImpl;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.logic.Messages;
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.logic.events.Events;

public class MainMenuData extends InitableImpl {
    private int _messagesCount;
    private List<Event> _events;

    @Override
    public void init(Bundle arguments) {
        _messagesCount = Messages.getUnreadMessages().size();

        Date now = DateUtils.now();
        _events = Events.getEvents(DateUtils.dateOnly(now), DateUtils.dateEnd(now),
                -1, -1, -1, null);
        // Keeps only events whose status appears in Events.getPlannedStatuses, so events in any
        // other status are left out of the count.
        _events.removeIf(e -> !Events.getPlannedStatuses().contains(e.getStatus()));
    }

    public int getUnreadMessagesCount() {
        return _messagesCount;
    }

    public int getPlannedEventsCount() {
        // Returns 0 before init has loaded the events.
        return (_events != null) ? _events.size() : 0;
    }

}
