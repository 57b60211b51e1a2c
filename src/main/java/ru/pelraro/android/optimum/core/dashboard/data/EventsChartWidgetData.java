/*
 * Counts the current agent's events in the period stored for a fixed dashboard card. Completed and
 * cancelled events are counted separately, and every other status counts as active. getPercent
 * derives the share of finished events.
 */
package ru.pelraro.android.optimum.core.dashboard.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.core.dashboard.card.common.PeriodWidget;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.dashboard.DashboardCardPrefs;
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.logic.events.Events;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class EventsChartWidgetData extends InitableImpl {

    private int _active;
    private int _done;
    private int _cancel;

    @Override
    public void init(Bundle extras)
    {
        // Getting data for widget
        _active = 0;
        // Counters start from zero on each init, so repeated loads do not accumulate.
        _done = 0;
        _cancel = 0;
        final DashboardCardPrefs prefs = new DashboardCardPrefs(5009);
        // The period comes from the preferences of card id 5009, not from the extras.
        final DatePeriod period = DatePeriod.create(prefs.getInt(PeriodWidget.KEY_PERIOD));
        // The team is only the current agent; the -1 arguments are passed to getEvents as they
        // stand.
        ArrayList<Integer> teams = new ArrayList<>();
        teams.add(Persons.getAgentId());
        final List<Event> events = Events.getEvents(period.getStart(),period.getEnd(),-1, -1,-1, teams);
        for (Event event : events) {
            final int status = event.getStatus();
            // 269002: done, 269003: cancelled
            if (status == Attributes.Value.ATTRV_EVENT_STATE_COMPLETED)
                _done++;
            else if (status == Attributes.Value.ATTRV_EVENT_STATE_CANCELED)
                _cancel++;
            else
                _active++;
        }
    }

    public int getActiveCount()
    {
        return _active;
    }

    public int getDoneCount()
    {
        return _done;
    }

    public int getCancelCount()
    {
        return _cancel;
    }

    public int getPercent()
    {
        // Example: 2 done, 1 cancelled and 1 active give 3/4*100 = 75. With no events, the float
        // division gives NaN, which the int cast turns into 0.
        return (int) ((((float)(_done + _cancel) / (_active + _done + _cancel)) * 100.0f));
    }

    public boolean isEmpty()
    {
        // True only when all three counters are zero, which happens exactly when the period had no
        // events.
        return getDoneCount() == 0 && getCancelCount() == 0 && getActiveCount() == 0;
    }
}
