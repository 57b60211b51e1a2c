/*
 * Builds per-agent chart series of visit sales from the first of the current month up to now, for
 * the team under "key_team". init walks the visits once. Each distinct visit day gets an x index
 * in the order it is first seen, and each agent gets one LineDataSet whose entry at that index
 * accumulates sales. getGraphDates maps x indexes back to days and getGraphValues returns the
 * series; both are empty before init.
 */
package ru.pelraro.android.optimum.supervisor.dashboard.data;

import android.os.Bundle;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.ClientVisit;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class AgentVisitsWidgetData extends InitableImpl {

    /**
     * Distinct days in first-seen order. A day's position in this list is its x value in every
     * series.
     */
    private ArrayList<Date> _graphDates = new ArrayList<>();
    private HashMap<Integer, LineDataSet> _graphValues = new HashMap<>();

    @Override
    public void init(Bundle parameters) {

        ArrayList<Integer> teamMembers = parameters.getIntegerArrayList("key_team");
        Date endDate = DateUtils.nowDate();
        Calendar c = Calendar.getInstance();
        c.setTime(endDate);
        // Start of the period: the first day of the current month, with the current time of day
        // kept.
        c.set(Calendar.DAY_OF_MONTH, 1);

        DbOperation op = DbOperations.getVisits(-1,
                c.getTime(),
                endDate,
                teamMembers,
                false);

        List<ClientVisit> clientVisits = PersistentFacade.getInstance().getCollection(ClientVisit.class, op);
        for (ClientVisit clientVisit : clientVisits) {
            // dateOnly strips the time so that visits on the same day share one index.
            Date day = DateUtils.dateOnly(clientVisit.date());
            if (!_graphDates.contains(day))
                _graphDates.add(day);
            LineDataSet graphValue = _graphValues.get(clientVisit.agentId());
            if (graphValue == null) {
                graphValue = new LineDataSet(new ArrayList<Entry>(), clientVisit.agent());
                _graphValues.put(clientVisit.agentId(), graphValue);
            }

            // The x value is the day's position in the list, so visits on the 3rd, the 3rd and the
            // 5th give indexes 0, 0 and 1.
            int dayNumber = _graphDates.indexOf(day);
            Entry entry = null;
            // Entries are looked up by their x value, so an agent may have no entry for earlier days.
            List<Entry> found = graphValue.getEntriesForXValue(dayNumber);
            if (!found.isEmpty()) {
                entry = found.get(0);
            }

            // This is the agent's first visit on this day, so the entry starts at zero and is
            // inserted in x order.
            if (entry == null) {
                entry = new Entry(dayNumber, 0);
                graphValue.addEntryOrdered(entry);
            }

            // Sales add up: two visits worth 100 and 50 at index 0 give y = 150.
            entry.setY(entry.getY() + (float) clientVisit.getSumSales());
        }
    }


    public Collection<LineDataSet> getGraphValues() {
        return _graphValues.values();
    }

    public ArrayList<Date> getGraphDates() {
        return _graphDates;
    }

}
