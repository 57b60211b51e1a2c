/*
 * Loads visits for the filters in an argument Bundle and turns them into chart data. init must run
 * first: it reads the filters, queries the visits through PersistentFacade and then builds one
 * LineDataSet per agent over a shared list of visit days. Before init, the getters return null or
 * their default values. Each chart point's X is an index into the day list, and its Y is that
 * agent's summed sales for that day.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.ClientVisit;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class VisitsListData extends InitableImpl {

    private boolean _isReadOnly;
    private ArrayList<ClientVisit> _list;
    private ArrayList<Date> _graphDates;
    private HashMap<Integer, LineDataSet> _graphValues;
    private int _clientId;
    private boolean _isGroupByClient = false;

    @Override
    public void init(Bundle args) {
        _isReadOnly = args.getBoolean("key_readonly");
        // Defaults to -1 when the key is absent, and is passed unchanged to the query as the
        // client filter.
        _clientId = args.getInt("key_id", -1);
        _isGroupByClient = args.getBoolean("key_group_by_client", false);

        DatePeriod period = args.containsKey("key_date_period")
                ? (DatePeriod) args.getSerializable("key_date_period") : null;
        Date startFilterData = period != null ? period.getStart() : null;
        Date endFilterData = period != null ? period.getEnd() : null;
        // Without a team list, only the current agent's own visits are requested.
        ArrayList<Integer> team = args.getIntegerArrayList("key_team");
        if (team == null) {
            team = new ArrayList<>();
            team.add(Persons.getAgentId());
        }
        DbOperation operation = DbOperations.getVisits(_clientId, startFilterData, endFilterData, team, _isGroupByClient);
        _list = PersistentFacade.getInstance().getCollection(ClientVisit.class, operation);

        // заполняем данные для построения графика
        _graphDates = new ArrayList<>();
        _graphValues = new HashMap<>();
        // Example: visits (day A, agent 5, 100), (day A, agent 5, 50) and (day B, agent 7, 20)
        // give days [A, B], agent 5 with point (0, 150) and agent 7 with point (1, 20). Days get
        // indices in the order they first appear in the query result.
        for (ClientVisit visit : _list) {
            Date date = DateUtils.dateOnly(visit.date());
            // Days are matched with Date.equals, so two visits share an X only when dateOnly
            // returns equal values.
            if (!_graphDates.contains(date)) {
                _graphDates.add(date);
            }
            // Series are keyed by agent id, and the first visit seen for an agent supplies the
            // series label through visit.agent().
            LineDataSet dataSet = _graphValues.get(visit.agentId());
            if (dataSet == null) {
                ArrayList<Entry> values = new ArrayList<>();
                dataSet = new LineDataSet(values, visit.agent());
                _graphValues.put(visit.agentId(), dataSet);
            }
            Entry entry = null;
            int dateIndex = _graphDates.indexOf(date);
            // Looks up this agent's point whose X equals the date index.
            for (int i = 0; i < dataSet.getEntryCount() && entry == null; i++) {
                if (dataSet.getEntryForIndex(i).getX() == dateIndex) {
                    entry = dataSet.getEntryForIndex(i);
                }
            }
            // точка с текущей датой еще не создана
            if (entry == null) {
                entry = new Entry(dateIndex, 0);
                // addEntryOrdered keeps the series sorted by X, as the chart library expects.
                dataSet.addEntryOrdered(entry);
            }
            entry.setY(entry.getY() + (float) visit.getSumSales());
        }

    }

    public ArrayList<ClientVisit> getList() {
        return _list;
    }

    /**
     * These are HashMap values, so the order of the series is not defined.
     */
    public Collection<LineDataSet> getGraphValues() {
        return _graphValues.values();
    }

    public ArrayList<Date> getGraphDates() {
        return _graphDates;
    }

    public int getClientId() {
        return _clientId;
    }

    public boolean isReadOnly() {
        return _isReadOnly;
    }

    public boolean isGroupByClient() {
        return _isGroupByClient;
    }

}
