/*
 * Turns a client's visits into chart data: a shared x-axis of distinct days and one line per
 * agent. Each line's y values are that agent's sales summed per day. The x value of each entry is
 * the index of its day in _graphDates, so the two getters must be read together to label the axis.
 */
package ru.pelraro.android.optimum.core.dashboard.data;

import android.os.Bundle;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.ClientVisit;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class ClientVisitWidgetData extends InitableImpl {
    private ArrayList<Date> _graphDates = new ArrayList<>();
    private HashMap<Integer, LineDataSet> _graphValues = new HashMap<>();

    @Override
    public void init(Bundle extras)
    {
        // Getting data for widget
        int clientId = extras.getInt("key_id", -1);
        boolean group = extras.getBoolean("key_group_by_client", false);
        // Without a period, from and to are null and are passed on as such.
        DatePeriod period = extras.containsKey("key_date_period") ?
                (DatePeriod) extras.getSerializable("key_date_period") : null;
        Date from = period == null ? null : period.getStart();
        Date to = period == null ? null : period.getEnd();
        ArrayList<Integer> agents = extras.getIntegerArrayList("key_team");
        // With no team given, only the current agent's visits are requested.
        if (agents == null) {
            agents = new ArrayList<>();
            agents.add(Persons.getAgentId());
        }

        DbOperation query = DbOperations.getVisits(clientId, from, to, agents, group);

        ArrayList<ClientVisit> visits = PersistentFacade.getInstance()
                .getCollection(ClientVisit.class, query);

        // Both containers are replaced rather than cleared, so collections handed out by an
        // earlier init keep their old contents.
        _graphDates = new ArrayList<>();
        _graphValues = new HashMap<>();
        for (ClientVisit clientVisit : visits) {
            // Visits on the same day share one index because the time part is removed; days appear
            // in the order the query returns them.
            Date date = DateUtils.dateOnly(clientVisit.date());
            if (!_graphDates.contains(date))
                _graphDates.add(date);

            // There is one data set per agent id, labelled with the agent name from the first
            // visit seen for that agent.
            LineDataSet lds = _graphValues.get(clientVisit.agentId());
            if (lds == null) {
                lds = new LineDataSet(new ArrayList<Entry>(), clientVisit.agent());
                _graphValues.put(clientVisit.agentId(), lds);
            }

            int index = _graphDates.indexOf(date);
            // Entries are looked up by their x value, so an agent may have no entry for earlier dates.
            List<Entry> found = lds.getEntriesForXValue(index);
            Entry current = found.isEmpty() ? null : found.get(0);
            if (current == null) {
                current = new Entry(index, 0);
                // addEntryOrdered keeps the set sorted by x for the later x lookups.
                lds.addEntryOrdered(current);
            }
            // Example: visits (day1, agent A, 10), (day1, A, 5) and (day2, B, 7) give dates [day1,
            // day2], with A at x0 = 15 and B at x1 = 7.
            current.setY(current.getY() + (float)clientVisit.getSumSales());
        }
    }

    public Collection<LineDataSet> getGraphValues()
    {
        // HashMap values come in no fixed order, so the order of the lines does not follow agent
        // id or insertion.
        return _graphValues.values();
    }

    public ArrayList<Date> getGraphDates()
    {
        return _graphDates;
    }
}
