/*
 * Builds one route control row per agent for a single day by running three queries in turn over
 * one SparseArray keyed by agent id. The visits query creates an item for each face it returns and
 * records when each point was visited; the planned-points query and the on-time query then fill in
 * counts on the same items and add new items for agents the first query did not return. When a
 * client location manager is available, each visited client that has a known coordinate is checked
 * against the agent's track point nearest to the visit time. The resulting items are then sorted
 * by agent name.
 */
package ru.pelraro.android.optimum.core.reports.routes;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.reports.IReportData;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.gps.Coordinate;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.gps.client.ClientLocationManager;

public class RoutesControlData implements IReportData {

    private final ArrayList<RoutesControlItem> _items;

    public RoutesControlData(Bundle filter){
        // A missing, zero or negative date in the bundle falls back to the current moment.
        long longDate = filter.getLong(RoutesControlFilter.KEY_DATE, 0);
        Date date;
        if (longDate > 0 )
            date = new Date(longDate);
        else
            date = new Date();

        // An absent agent list becomes an empty list, and that list is passed to all three
        // mappers.
        ArrayList<Integer> visitsAgents = filter.getIntegerArrayList(RoutesControlFilter.KEY_AGENT);
        if (visitsAgents == null)
            visitsAgents = new ArrayList<>();

        RoutesControlMapper rcm = new RoutesControlMapper(date, visitsAgents);
        PersistentFacade.getInstance().execQuery(rcm);
        SparseArray<RoutesControlItem> data = rcm.getData();

        // The order is needed: this mapper and the next one take the array filled by the step
        // before and add to it, so all counts end up on the same items.
        RoutesPlannedMapper rcplm = new RoutesPlannedMapper(data,date,visitsAgents);
        PersistentFacade.getInstance().execQuery(rcplm);
        data = rcplm.getData();

        RoutesInTimeMapper rcitm = new RoutesInTimeMapper(data,date,visitsAgents);
        PersistentFacade.getInstance().execQuery(rcitm);
        data = rcitm.getData();

        _items = new ArrayList<>();
        // If there is no location manager, the GPS check is skipped and each item keeps its GPS
        // count of 0.
        ClientLocationManager manager = Services.getClientLocationManager();

        for( int j = 0; j < data.size(); j++ ) {
            // The key is the agent id; it is passed to VisitsGPSMapper as the track owner.
            int idx = data.keyAt(j);
            RoutesControlItem item = data.get(idx);

            if( manager != null ){
                int counter = 0;
                // _dates maps each visited point's id to its visit start, so there is one GPS
                // check per distinct visited point.
                for( int i = 0; i < item._dates.size(); i++) {
                    Person client = Persons.getClient(item._dates.keyAt(i));
                    // Clients that cannot be found, or that have no coordinate, are skipped and do
                    // not add to the count.
                    if ( client != null ) {
                        Coordinate clientCoord = manager.getClientCoordinate(client);

                        if( clientCoord != null ){
                            // A new mapper and query run for each visited point, so the number of
                            // queries grows with the number of visits.
                            VisitsGPSMapper rmngn = new VisitsGPSMapper(idx, clientCoord,
                                    manager.getClientRange(client),item._dates.get(item._dates.keyAt(i)));
                            PersistentFacade.getInstance().execQuery(rmngn);

                            if( rmngn.getResult() ){
                                counter++;
                            }
                        }
                    }
                }
                item.setVisitsInGpsCount(counter);
            }
            _items.add(item);
        }

        // Names are compared with String.compareTo, so the order is case-sensitive and
        // lexicographic.
        Collections.sort(_items, new Comparator<RoutesControlItem>() {
            @Override
            public int compare(RoutesControlItem lhs, RoutesControlItem rhs) {
                return lhs.getAgent().name().
                        compareTo(rhs.getAgent().name());
            }
        });
    }

    @Override
    public ArrayList<RoutesControlItem> getReportData() {
        return _items;
    }

    /**
     * The LEFT JOIN keeps faces that have no visits on the date, so each returned face gets an
     * item even when its visit columns are null.
     */
    private class RoutesControlMapper extends QueryMapper {
        private SparseArray<RoutesControlItem> list = new SparseArray<>();
        private DbOperation dbo;

        public RoutesControlMapper(Date date, ArrayList<Integer> visitsAgents) {
            // The two values are bound, in order, to the face type placeholder inside the subquery
            // and to the visit date.
            dbo = new DbOperation(" SELECT f.fID, v.Fid, v.DateBegin " +
                    " FROM DS_Faces f " +
                    " LEFT JOIN " +
                    "   ( " +
                    "   SELECT m.MasterFid, m.Fid, m.vDate, m.DateBegin" +
                    " FROM DS_merPointsVisits m " +
                    "  inner join DS_Faces tt " +
                    "  ON tt.fid = m.Fid AND tt.fType = ? " +
                    "  WHERE m.vDate = ? " +
                    " ) v ON f.fid = v.MasterFid ",
                    7, date);

            // With an agent list, faces are limited to those ids; otherwise they are limited by
            // face type.
            if (visitsAgents != null)
                dbo.addIn(" WHERE f.Fid", visitsAgents);
            else
                dbo.addText("WHERE f.fType = ? ", 4);
        }

        @Override
        protected DbOperation getQuery() {
            return dbo;
        }

        @Override
        protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
            int idx = cursor.getInt(0);
            // A face returns one row per visit, so the item is created on its first row and reused
            // after that.
            RoutesControlItem item = list.get(idx);
            if (item == null){
                item = new RoutesControlItem(idx);
                list.put(idx, item);
            }

            // Rows with no visit still make sure the item exists, but they add nothing to its
            // dates.
            if( cursor.isNull(1) || cursor.isNull(2) )
                return true;

            // Keyed by the visited point id, so a later visit to the same point overwrites the
            // earlier date; visits to point 10 twice and point 11 once give a count of 2.
            item._dates.put(cursor.getInt(1), DateUtils.from(cursor.getDouble(2)));
            item.setVisitsCount(item._dates.size());

            return true;
        }

        public SparseArray<RoutesControlItem> getData() {
            return list;
        }
    }

    /**
     * Sets result when the agent's track point nearest to a visit time lies within the client's
     * range.
     */
    private class VisitsGPSMapper extends QueryMapper {

        private Coordinate clientCoord;
        private double range;
        private DbOperation dbo;
        private boolean result = false;

        public VisitsGPSMapper(int agentId, Coordinate clientCoord, double range, Date date ){
            this.clientCoord = clientCoord;
            this.range = range;

            // The query unions real track points with copies moved back by PrevTime seconds; Sec
            // is one second in days, and the Fake column keeps UNION from merging a moved copy
            // with a real point. It then keeps type 2 points of the agent and takes the single row
            // closest to the visit date.
            dbo = new DbOperation("select A.PointDate, A.Latitude, A.Longitude " +
                            "FROM ( " +
                            "select MasterFid, PointDate, Latitude, Longitude, PointType, 0 AS Fake " +
                            "FROM DS_Tracks " +
                            "UNION " +
                            "SELECT MasterFid, PointDate - PrevTime * T.Sec, Latitude, Longitude, " +
                            "PointType, 1 AS Fake " +
                            "FROM DS_Tracks " +
                            "inner join " +
                            "( " +
                            "select julianday('2000-01-01 00:00:01') - julianday('2000-01-01 00:00:00') AS Sec " +
                            ") T " +
                            ") A " +
                            "Where A.PointType = 2 " +
                            "And masterFid = ? " +
                            "order by ABS(? - A.PointDate) " +
                            "LIMIT 1 ",agentId, date);
        }


        @Override
        protected DbOperation getQuery() {
            return dbo;
        }

        @Override
        protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
            // Column 0 holds a day-based PointDate, which DateUtils.from turns into a Date for the
            // coordinate's time.
            Date date = DateUtils.from(c.getDouble(0));
            double latitude = c.getDouble(1);
            double longitude = c.getDouble(2);

            Coordinate coord = new Coordinate(latitude, longitude, date.getTime());

            // The comparison is strict, so a point exactly at the range does not count; when no
            // row comes back, result stays false.
            if( clientCoord.distanceTo(coord) < range)
                result = true;

            return true;
        }

        public boolean getResult() {
            return result;
        }
    }

    /**
     * Counts one agent's route points on the date that are not in the three excluded states, and
     * sets that count on the agent's item.
     */
    private class RoutesPlannedMapper extends QueryMapper {
        private SparseArray<RoutesControlItem> items;
        private SparseArray<RoutesControlItem> list;
        private DbOperation dbo;

        public RoutesPlannedMapper(SparseArray<RoutesControlItem> list, Date date, ArrayList<Integer> visitsAgents) {
            this.list = list;

            dbo = new DbOperation("select tp.fid, count(rp.RouteId) as Route " +
                            "FROM DS_Faces tp inner join DS_RouteObjects ro on ro.id=tp.fid and ro.dictid = ? " +
                            "inner join DS_RouteHeaders rh on rh.RouteID = ro.routeid and rh.RouteDate = ? " +
                            "inner join DS_RoutePoints rp on rp.RouteID = ro.RouteID and " +
                            "rp.state NOT IN (?, ?, ?) ",
                    2, date, 8, 13, 14);

            // The IN clause must be added before the GROUP BY text, because the WHERE condition
            // has to come before the grouping.
            if (visitsAgents != null)
                dbo.addIn(" WHERE tp.Fid", visitsAgents);

            dbo.addText(" group by tp.fid");
        }

        @Override
        protected DbOperation getQuery() {

            return dbo;
        }

        @Override
        protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
            int idx = cursor.getInt(0);
            // An agent with planned points but no row from the visits query gets a new item here.
            RoutesControlItem item = list.get(idx);
            if (item == null){
                item = new RoutesControlItem(idx);
                list.put(idx, item);
            }

            // count(rp.RouteId) counts one row for each joined route point.
            item.setRoutePointsCount(cursor.getInt(1));
            return true;
        }

        public SparseArray<RoutesControlItem> getData() {
            return list;
        }
    }

    /**
     * Counts visits that began within 1800 seconds of their point's planned start, RouteDate plus
     * Start seconds. For example, a Start of 32400 plans 09:00, so a visit at 09:25 (1500 s off)
     * counts and one at 09:31 (1860 s off) does not.
     */
    private class RoutesInTimeMapper extends QueryMapper {
        private SparseArray<RoutesControlItem> list;
        private DbOperation dbo;

        public RoutesInTimeMapper(SparseArray<RoutesControlItem> list, Date date, ArrayList<Integer> visitsAgents) {
            this.list = list;

            dbo = new DbOperation("select tp.fid, COUNT(rp.Fid) " +
                            "FROM DS_Faces tp " +
                            "inner join DS_RouteObjects ro on ro.id = tp.fid and " +
                            "ro.dictid = ? " +
                            "inner join DS_RouteHeaders rh on rh.RouteID = ro.routeid and " +
                            "rh.RouteDate = ? " +
                            "inner join DS_RoutePoints rp on rp.RouteID = ro.RouteID and " +
                            "rp.state NOT IN (?, ?, ?) " +
                            "inner join DS_MerPointsVisits m ON m.MasterFid = tp.Fid AND m.Fid = rp.Fid AND " +
                            "m.vDate = ? " +
                            "inner join " +
                            "( " +
                            "select julianday('2000-01-01 00:00:01') - julianday('2000-01-01 00:00:00') AS Sec " +
                            ") T " +
                            "WHERE  " +
                            "ABS(rh.RouteDate + rp.Start * T.SEC  - m.DateBegin) < ? * T.SEC ",
                    2, date, 8, 13, 14, date, 1800);

            // AND is used here because the query text already ends with a WHERE condition.
            if (visitsAgents != null)
                dbo.addIn(" AND tp.Fid", visitsAgents);

            dbo.addText(" group by tp.fid");
        }

        @Override
        protected DbOperation getQuery() {
            return dbo;
        }

        @Override
        protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
            int idx = cursor.getInt(0);
            RoutesControlItem item = list.get(idx);
            if (item == null){
                item = new RoutesControlItem(idx);
                list.put(idx, item);
            }

            // Each matching visit row adds one, so repeated visits to a point within the window
            // each count.
            item.setVisitsInTimeCount(cursor.getInt(1));
            return true;
        }

        public SparseArray<RoutesControlItem> getData() {
            return list;
        }
    }
}
