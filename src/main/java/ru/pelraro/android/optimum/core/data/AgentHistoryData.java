/*
 * Assembles a one-day timeline for an agent from visits, documents, sync sessions and GPS track
 * data, merged into one list sorted by date. init reads the day, the agent id and the wanted item
 * types from the arguments, then queries each requested source for that day. Every record is
 * wrapped in a HistoryItem carrying its type, time, display text and source object. GPS data
 * yields pairs of stand begin and end items plus one summary of total time and distance. getItems
 * returns the list built by the last init call, which stays null if init returned early.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.baseui.loaders.InitableImpl;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.gps.Coordinate;
import ru.pelraro.android.optimum.logic.ClientVisit;
import ru.pelraro.android.optimum.logic.DocumentInfo;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.prefs.DatabaseController;
import ru.pelraro.android.optimum.sync.log.SyncLogProvider;
import ru.pelraro.android.optimum.sync.log.SyncSession;

public class AgentHistoryData extends InitableImpl {
    public static enum HistoryItemType{
        Visits, Documents, SyncLogs, Stands, CurrentPosition
    }

    /**
     * One timeline entry; getObject returns the record it came from (a ClientVisit, DocumentInfo,
     * SyncSession or Coordinate), or null for the current-position summary.
     */
    public static class HistoryItem {
        private HistoryItemType _type;
        private Date _date;
        private String _message;
        private Object _object;

        public HistoryItem(HistoryItemType type, Date date, String message, Object object) {
            _type = type;
            _date = date;
            _message = message;
            _object = object;
        }

        public HistoryItemType getType() {
            return _type;
        }

        public Date getDate() {
            return _date;
        }

        public String getMessage() {
            return _message;
        }

        public Object getObject() {
            return _object;
        }
    }
    private List<HistoryItem> _items;

    private Date _date;
    private Person _agent;
    private List<HistoryItemType> _types;

    public static String KEY_TYPE = "key_type";

    @Override
    public void init(Bundle arguments) {
        // Zero and -1 mark missing values: if either the date or the agent is absent, init returns
        // before building anything and _items keeps its earlier value, null on first use.
        long time = arguments.getLong("key_date", 0);
        int agentId = arguments.getInt("key_agent", -1);
        ArrayList<Integer> typeList = arguments.getIntegerArrayList(KEY_TYPE);

        if (time == 0 || agentId == -1)
            return;

        _date = new Date(time);

        _agent = Persons.getClient(agentId);

        _types = new ArrayList<>();
        if (typeList != null) {
            for (Integer type : typeList) {
                // Types arrive as enum ordinals, so 2 means SyncLogs; an ordinal outside 0 to 4
                // throws ArrayIndexOutOfBoundsException, and a missing list enables no source at
                // all.
                _types.add(HistoryItemType.values()[type]);
            }
        }

        // Start and end of the chosen day, which bound the queries below.
        Date dateStart = DateUtils.dateOnly(_date);
        Date dateEnd = DateUtils.dateEnd(_date);

        ArrayList<Integer> list = new ArrayList<>(Collections.singletonList(_agent.id()));

        _items = new ArrayList<>();

        if (_types.contains(AgentHistoryData.HistoryItemType.Visits)) {
            List<ClientVisit> visits = PersistentFacade.getInstance().getCollection(
                    ClientVisit.class,
                    DbOperations.getVisits(null, list, dateStart, dateStart, true));

            for (ClientVisit visit : visits) {
                HistoryItem item = new HistoryItem(HistoryItemType.Visits, visit.visitBegin(),
                        "Визит в " + visit.client(), visit);
                _items.add(item);
            }
        }

        if (_types.contains(AgentHistoryData.HistoryItemType.Documents)) {
            List<DocumentInfo> documents = Documents.getDocuments(list, null, -1, -1, -1,
                    dateStart, dateEnd, false);

            for (DocumentInfo doc : documents) {
                HistoryItem item = new HistoryItem(HistoryItemType.Documents, doc.getDate(),
                        "Документ на " + doc.getClient(), doc);
                _items.add(item);
            }
        }

        if (_types.contains(AgentHistoryData.HistoryItemType.SyncLogs)) {
            // Sessions are fetched for the whole active database, not per agent, and are narrowed
            // to the day by the time check in the loop.
            List<SyncSession> sessions = SyncLogProvider.getSyncSessions(
                    DatabaseController.getActiveDatabase().getDatabaseID(), null);

            for (SyncSession session : sessions) {
                // Both bounds are exclusive: a session starting exactly at dateStart or exactly at
                // dateEnd is skipped.
                if (!session.getStartDate().after(dateStart) ||
                        !session.getStartDate().before(dateEnd))
                    continue;

                String type = getContext().getString(session.isFull() ? R.string.sync_full:R.string.sync_merge);
                HistoryItem item = new HistoryItem(HistoryItemType.SyncLogs, session.getStartDate(),
                        type, session);
                _items.add(item);
            }
        }

        if (_types.contains(AgentHistoryData.HistoryItemType.CurrentPosition) ||
                _types.contains(AgentHistoryData.HistoryItemType.Stands)) {
            // The coordinates are selected by time range only; each one carries the distance and
            // the milliseconds since its previous point, which the loop below sums.
            ArrayList<Coordinate> coords = Services.getGPSDatabaseWrapper().getCoordsInRange(dateStart, dateEnd);

            double allDist = 0f;
            long allTimeMls = 0L;

            ArrayList<Coordinate> standCoords = new ArrayList<>();
            for (Coordinate coordinate : coords) {
                // Inactive coordinates are skipped, so neither their distance nor their elapsed
                // time reaches the totals or the stand list.
                if (!coordinate.isActive())
                    continue;

                allDist += coordinate.getPrevDistance();
                allTimeMls += coordinate.getPrevTimeMillis();

                // a pause longer than five minutes counts as a stand
                if (coordinate.getPrevTimeMillis() > 300000L) {
                    standCoords.add(coordinate);
                }
            }

            if (_types.contains(AgentHistoryData.HistoryItemType.Stands)) {
                for (Coordinate standCoord : standCoords) {
                    // A stand runs from the previous fix to this one: a coordinate at 10:20 with a
                    // gap of 420000 ms gives a begin item at 10:13 and an end item at 10:20, both
                    // pointing to the same coordinate.
                    HistoryItem beginStand = new HistoryItem(HistoryItemType.Stands,
                            new Date(standCoord.getTimeMills() - standCoord.getPrevTimeMillis()),
                            "Начало стоянки", standCoord);

                    HistoryItem endStand = new HistoryItem(HistoryItemType.Stands,
                            new Date(standCoord.getTimeMills()),
                            "Конец стоянки", standCoord);

                    _items.add(beginStand);
                    _items.add(endStand);
                }
            }

            if (_types.contains(AgentHistoryData.HistoryItemType.CurrentPosition)) {
                Date curDate = DateUtils.now();

                // When the chosen day is already over, the summary is dated at the end of that day
                // instead of the present moment, so it stays within the day being shown.
                if (curDate.after(dateEnd))
                    curDate = dateEnd;

                // Hours come from integer division and are truncated, e.g. 5400000 ms prints as 1;
                // the distance is printed as the raw double sum.
                HistoryItem curPos = new HistoryItem(HistoryItemType.CurrentPosition,
                        curDate, String.format("Текущее положение: время - %s h; " +
                                "расстояние - %s m", allTimeMls / 1000 / 60/ 60, allDist), null);
                _items.add(curPos);
            }
        }

        // Sorts the items from all sources together by ascending date; Collections.sort is stable,
        // so items with equal dates keep the order in which they were added.
        Collections.sort(_items, new Comparator<HistoryItem>() {
            @Override
            public int compare(HistoryItem o1, HistoryItem o2) {
                return o1.getDate().compareTo(o2.getDate());
            }
        });
    }

    public List<HistoryItem> getItems() {
        return _items;
    }
}
