/*
 * Receives rows of DS_RoutePoints from the sync stream and checks the result. On a full receive it
 * first deletes, for the routes in the shared key list, only the points whose State is 5, 15 or 7.
 * The inherited receive then stores the incoming rows. Around that receive it takes two snapshots
 * of route-to-points for those same states and logs a warning for each route whose earlier points
 * are not all present afterwards. The static query helpers group any two-column RouteID/PointId
 * result into a map of sets, and the route merge reuses them.
 */
package ru.pelraro.android.optimum.sync.recieverTables;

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

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.log.serializer.Serializer;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.utils.DbQueryHelper;
import ru.pelraro.android.optimum.sync.TableReceive;

public class RoutePointsTable extends TableReceive {
	private static final String TAG = "RoutePointsTable";
	/**
	 * Route ids shared with the other route tables; when null or empty, OnFullReceive deletes
	 * nothing.
	 */
	private ArrayList<Integer> _keys;
	public RoutePointsTable(ArrayList<Integer> keys, boolean hasDevPointIdColumn) {
		super("DS_RoutePoints");

		_keys = keys;

			// RouteId
		ToReceive(ColumnValueType.R_int,0, "RouteID");
			// PointId
		ToReceive(ColumnValueType.R_int,1, "PointId");
		// Columns 2 to 7 are received as integers without a column name.
		ToReceive(ColumnValueType.R_int, 2 );
		ToReceive(ColumnValueType.R_int, 3 );
		ToReceive(ColumnValueType.R_int, 4 );
		ToReceive(ColumnValueType.R_int, 5 );
		ToReceive(ColumnValueType.R_int, 6 );
		ToReceive(ColumnValueType.R_int, 7 );
		// Column 8 is registered through ToWrite with the value 15 instead of being received; 15
		// is also one of the states that the delete and the snapshot check cover.
		ToWrite(8, Integer.valueOf(15));

        //DevPointId
        if (hasDevPointIdColumn)
            ToReceive(ColumnValueType.R_int, 9 );
	}

	@Override
	protected void OnFullReceive(SQLiteDatabase db) {
		// Skipped for a null or empty key list, so no delete statement is built without route ids.
		if (_keys != null && _keys.size() > 0) {
			SQLiteStatement s = getDeleteQuery(db);
			s.execute();
			s.close();
		}
	}
	
	@Override
	public boolean noTransactionReceive(DataInputStream stream, SQLiteDatabase db, boolean insertData) throws IOException {
		// The same states are used for the snapshot before and after the inherited receive, so
		// only points in these states are compared.
		List<Integer> states = Arrays.asList(new Integer[]{7, 5, 15});
		Map<Integer, Set<Integer>> routesBefore = getRoutePointsWithStates(db, states);

		boolean result = super.noTransactionReceive(stream, db, insertData);
		
		Map<Integer, Set<Integer>> routesAfter = getRoutePointsWithStates(db, states);
		logServerFault(routesBefore, routesAfter);
		
		return result;
	}


	private void logServerFault(Map<Integer, Set<Integer>> routesBefore, Map<Integer, Set<Integer>> routesAfter) {
		for (Map.Entry<Integer, Set<Integer>> entry : routesBefore.entrySet()) {
			Integer routeId = entry.getKey();
			Set<Integer> routeBefore = entry.getValue();
			Set<Integer> routeAfter  = routesAfter.get(routeId);
			// Routes missing from either snapshot are not compared. Example: before {1, 2, 3} and
			// after {1, 3} for route 4 gives a warning that lists point 2.
			if (routeBefore != null && routeAfter != null && !routeAfter.containsAll(routeBefore)) {
				String missing = null;
				// Removes the points that are still present from the before set, leaving only the
				// missing ones; this changes the snapshot map in place.
				routeBefore.removeAll(routeAfter);
				missing = DbQueryHelper.getInString(routeBefore);
				Logger.warn(TAG, String.format("Server didn't return all of the expected route points for route: %d. Missing points: %s", routeId, missing));
			}
		}
	}


	/**
	 * The caller must close the returned statement.
	 */
	private SQLiteStatement getDeleteQuery(SQLiteDatabase db) {
		Serializer<Integer> serializer = new Serializer<Integer>();
		Logger.debug(TAG, "Going to delete %s", serializer.get(_keys));

		StringBuilder text = new StringBuilder("DELETE FROM ");
		text.append(getTableName());
		text.append(" WHERE RouteID IN ");
		DbQueryHelper.appendParams(text, _keys);
		
		Integer[] allowedToDelete = new Integer[] {
			5, 15, 7
		};
		text.append(" AND State IN ");
		DbQueryHelper.appendParams(text, allowedToDelete);
		SQLiteStatement query = db.compileStatement(text.toString());
		
		// Placeholders are bound in the order they were appended. With keys [10, 11], indexes 1
		// and 2 take the route ids and indexes 3 to 5 take 5, 15 and 7.
		int i;
		for (i = 0; i < _keys.size(); i++) {
			query.bindLong(i + 1, _keys.get(i));
		}
		for (i = 0; i < allowedToDelete.length; i++) {
			query.bindLong(i + 1 + _keys.size(), allowedToDelete[i]);
		}		
		return query;
	}
	
	public static Map<Integer, Set<Integer>> getRoutePointsWithStates(SQLiteDatabase db, List<Integer> states) {
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT RouteID, PointId FROM DS_RoutePoints");
		// Null or empty states drop the WHERE clause, so every row is returned; the state values
		// are written into the SQL text rather than bound.
		if (states != null && states.size() > 0) {
			builder.append(String.format(" WHERE State IN (%s)", DbQueryHelper.getInString(states)));
		}

		return getRoutePoints(db, builder.toString());
	}
	
	/**
	 * @param db database to query
	 * @param query select query, its first column must be route ID and its second column point ID
	 * @param params values for the select query
	 * @return Result of query in set (Route ID - Set of points in the route)
	 */
	public static Map<Integer, Set<Integer>> getRoutePoints(SQLiteDatabase db, String query, Object ... params) {
		Map<Integer, Set<Integer>> result = new HashMap<Integer, Set<Integer>>();

		Cursor cursor = null;
		try {
			cursor = DbHelper.query(db, query, params);

			while (cursor.moveToNext()) {
				int routeId = cursor.getInt(0);
				// The first row of a route creates its set. Duplicate point ids collapse, and
				// routes with no rows are absent from the map.
				if (!result.containsKey(routeId) || result.get(routeId) == null) {
					result.put(routeId, new HashSet<Integer>());
				}
				Set<Integer> points = result.get(routeId); 
				points.add(cursor.getInt(1));
			}
		} finally {
			// Closed in finally so the cursor is released even when reading a row throws.
			if (cursor != null && !cursor.isClosed()) cursor.close();
		}
		
		return result;
	}
}
