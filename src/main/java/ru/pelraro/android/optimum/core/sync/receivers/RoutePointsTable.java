package ru.pelraro.android.optimum.core.sync.receivers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.android.optimum.common.log.serializer.Serializer;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.utils.DbQueryHelper;
import ru.pelraro.android.optimum.sync.core.TableReceive;
import ru.pelraro.android.optimum.sync.log.Logger;

/**
 * Receive component for route points table.
 * 
 */
public class RoutePointsTable extends TableReceive {
    private static final String TAG = "RoutePointsTable";

    private ArrayList<Integer> _keys;
    private int _version;

    public RoutePointsTable(ArrayList<Integer> ids, int version) {
        super("DS_RoutePoints");

        _keys = ids;
        _version = version;

        ToReceive(ColumnValueType.R_int, 0, "RouteID");
        ToReceive(ColumnValueType.R_int, 1, "PointId");
        ToReceive(ColumnValueType.R_int, 2);
        ToReceive(ColumnValueType.R_int, 3);
        ToReceive(ColumnValueType.R_int, 4);
        ToReceive(ColumnValueType.R_int, 5);
        ToReceive(ColumnValueType.R_int, 6);
        ToReceive(ColumnValueType.R_int, 7);
        // Column 8 is not read from the stream; every received row is written with the value 15.
        ToWrite(8, Integer.valueOf(15));
        ToReceive(ColumnValueType.R_int, 9);
        // The owner column is only sent from protocol version 178 on.
        if (_version >= 178) {
            ToReceive(ColumnValueType.R_int, 10, "OwnerDistId");
        }
    }

    @Override
    protected void OnFullReceive(SQLiteDatabase db) {
        // With no keys the delete is skipped entirely, so no points are removed.
        if (_keys != null && _keys.size() > 0) {
            SQLiteStatement queryDel = getDeleteQuery(db);

            queryDel.execute();
            queryDel.close();
        }
    }

    /**
     * Used to receive and log the server faults.<br>
     * Points in the watched states before and after receiving are compared,
     * and points the server didn't return are logged.
     */
    @Override
    public boolean onTransactionReceive(DataInputStream istream, SQLiteDatabase db, boolean hasNext) throws IOException {
        // Points in states 7, 5 and 15 are snapshotted before and after receiving so that points
        // the server failed to return can be reported.
        List<Integer> states = Arrays.asList(7, 5, 15);
        Map<Integer, Set<Integer>> expected = getRoutePointsWithStates(db, states);
        boolean result = super.onTransactionReceive(istream, db, hasNext);
        Map<Integer, Set<Integer>> received = getRoutePointsWithStates(db, states);
        logServerFault(expected, received);
        return result;
    }

    /**
     * Logs the server fault.
     */
    private void logServerFault(Map<Integer, Set<Integer>> expected, Map<Integer, Set<Integer>> received) {
        for (Map.Entry<Integer, Set<Integer>> expectedRoute : expected.entrySet()) {
            Integer routeId = expectedRoute.getKey();
            Set<Integer> expectedIds = expectedRoute.getValue();
            Set<Integer> receivedIds = received.get(routeId);
            // A route missing from either snapshot is not reported, so only routes that still have
            // some watched points after receiving are compared.
            if (expectedIds != null && receivedIds != null && !receivedIds.containsAll(expectedIds)) {
                // Removing from the snapshot set turns it into just the missing point IDs used in
                // the message.
                expectedIds.removeAll(receivedIds);
                Logger.warn(TAG, String.format(
                    "Server didn't return all of the expected route points for route: %d. Missing points: %s",
                    routeId, DbQueryHelper.getInString(expectedIds)));
            }
        }
    }

    private SQLiteStatement getDeleteQuery(SQLiteDatabase db) {
        Logger.debug(TAG, "Going to delete %s", (new Serializer()).get(_keys));
        StringBuilder builder = new StringBuilder();
        builder.append("DELETE FROM ");
        builder.append(getTableName());
        builder.append(" WHERE RouteID IN (");
        for (Integer key : _keys)
            builder.append(key).append(',');
        builder.setLength(builder.length() - 1);
        builder.append(")");
        // Only points in the given states are deleted
        Integer[] states = new Integer[] { 5, 15 };
        builder.append(" AND State IN ");
        DbQueryHelper.appendParams(builder, states);
        
        SQLiteStatement stmt = db.compileStatement(builder.toString());
        
        // SQLite parameters are 1-based, so state at array index 0 binds to parameter 1.
        for(int i = 0; i < states.length; i++) {
            stmt.bindLong(i + 1, states[i]);
        }
        return stmt;
    }

    /**
     * Returns route points and routes IDs which have the given states.
     * 
     * @param db
     *            - database
     * @param states
     *            - list of the states to be taken.
     * @return map of route ID to point IDs
     */
    public static Map<Integer, Set<Integer>> getRoutePointsWithStates(SQLiteDatabase db, List<Integer> states) {
        StringBuilder sql = new StringBuilder("SELECT RouteID, PointId FROM DS_RoutePoints");
        // A null or empty state list drops the WHERE clause and returns every route point.
        if (states != null && states.size() > 0) {
            sql.append(String.format(" WHERE State IN (%s)", DbQueryHelper.getInString(states)));
        }
        return getRoutePoints(db, sql.toString());
    }

    /**
     * Executes given query and returns map containing route and point pairs.
     * Map has key - route ID, value - list of the point IDs. Query is executed
     * with given args.
     * 
     * @param db
     *            - database
     * @param sql
     *            - SQL query to be executed.
     * @param args
     *            - SQL query params to be bound.
     * @return map
     */
    public static Map<Integer, Set<Integer>> getRoutePoints(SQLiteDatabase db, String sql, Object... args) {
        Map<Integer, Set<Integer>> routePointsLocal = new HashMap<Integer, Set<Integer>>();
        Cursor cursor = null;
        try {
            cursor = DbHelper.query(db, sql, args);
            while (cursor.moveToNext()) {
                int routeId = cursor.getInt(0);
                // Each route gets one set on first sight; later rows for the same route add to it,
                // so duplicate point IDs collapse.
                if (!routePointsLocal.containsKey(routeId) || routePointsLocal.get(routeId) == null) {
                    routePointsLocal.put(routeId, new HashSet<Integer>());
                }
                routePointsLocal.get(routeId).add(cursor.getInt(1));
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return routePointsLocal;
    }
}
