/*
 * Receives route point rows into DS_RoutePoints through the column mapping of TableReceive, and on
 * a full receive first deletes local points in states 5, 15 and 7 for the given route IDs. Each
 * receive is wrapped by two snapshots of the route-to-points map for states 7, 5 and 15, one taken
 * before the base receive and one after. Any point that is missing from the second snapshot is
 * logged as a warning. The two static query helpers are public, so other code can build
 * route-to-points maps from any query that returns RouteID and PointId pairs.
 */
package ru.pelraro.android.optimum.sync.receivers;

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

public class RoutePointsTable extends TableReceive {

	private static final String TAG = "RoutePointsTable";
	/**
	 * Route IDs whose deletable points are removed on a full receive; when null or empty, nothing
	 * is deleted.
	 */
	private ArrayList<Integer> _keys;
	
	public RoutePointsTable(ArrayList<Integer> keys) {
		super("DS_RoutePoints");
		
		_keys = keys;
		
		// Stream positions 0 and 1 are received under the names RouteID and PointId, and the other
		// received positions are left unnamed.
		ToReceive(ColumnValueType.R_int, 0, "RouteID");
		ToReceive(ColumnValueType.R_int, 1, "PointId");
		ToReceive(ColumnValueType.R_int, 2);
		ToReceive(ColumnValueType.R_int, 3);
		ToReceive(ColumnValueType.R_int, 4);
		ToReceive(ColumnValueType.R_int, 5);
		ToReceive(ColumnValueType.R_int, 6);
		ToReceive(ColumnValueType.R_int, 7);
		// Position 8 is not read from the stream; every row gets the fixed value 15 there.
		ToWrite(8, Integer.valueOf(15));
		ToReceive(ColumnValueType.R_int, 9);
	}
	
	@Override
	protected void OnFullReceive(SQLiteDatabase db) {
		
		// Skipping the delete when there are no keys also avoids building an IN clause with no
		// parameters.
		if (_keys != null && _keys.size() > 0) {
			SQLiteStatement query = getDeleteQuery(db);
			query.execute();
			// The statement is compiled fresh by getDeleteQuery, so it is closed here after its
			// single use.
			query.close();
		}
		
	}
	
	@Override
	public boolean noTransactionReceive(DataInputStream stream, SQLiteDatabase db, boolean ok)
			throws IOException {
		        
	    List<Integer> interestedRoutePointsStates = Arrays.asList(7, 5, 15);
		    
	    // Получаем точки маршрутов с интересующими состояниями до приема
    	Map<Integer, Set<Integer>> beforeRoutePoints = getRoutePointsWithStates(db, interestedRoutePointsStates);
	    
    	// Получаем с сервера данные по точкам
	    boolean result = super.noTransactionReceive(stream, db, ok);
	    
	    // Проверяем не потер ли чего сервер
	    Map<Integer, Set<Integer>> afterRoutePoints = getRoutePointsWithStates(db, interestedRoutePointsStates);
	    
	    // The receive result is returned whatever is logged, so missing points only produce
	    // warnings.
	    logServerFault(beforeRoutePoints, afterRoutePoints);
	    
	    return result;
	}

	/**
	 * Only routes that appear in both snapshots are checked, so a route that vanished entirely is
	 * not reported. The removeAll call changes the set in the before map. For example, before {10:
	 * {1, 2, 3}} and after {10: {1, 3}} logs point 2 for route 10.
	 */
	private void logServerFault(Map<Integer, Set<Integer>> beforeRoutePoints,
			Map<Integer, Set<Integer>> afterRoutePoints) {
		
		for (Map.Entry<Integer, Set<Integer>> entry : beforeRoutePoints.entrySet()) {
			
			Integer routeId = entry.getKey();
			Set<Integer> oldPoints = entry.getValue();
			Set<Integer> newPoints = afterRoutePoints.get(routeId);
			
			if (oldPoints != null && newPoints != null &&
				!newPoints.containsAll(oldPoints)) {
				oldPoints.removeAll(newPoints);
				Logger.warn(TAG, String.format(
						"Server didn't return all of the expected route points for route: %d. " +
						"Missing points: %s",
						routeId,
						DbQueryHelper.getInString(oldPoints)
						));
			}
		}
	}
	
	/**
	 * Returns a compiled, bound statement; the caller must execute it and then close it.
	 */
	private SQLiteStatement getDeleteQuery(SQLiteDatabase db) {
		Serializer<ArrayList<Integer>> sr = new Serializer<ArrayList<Integer>>();
		Logger.debug(TAG, "Going to delete %s", sr.get(_keys));
		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM ");
		sb.append(getTableName());
		sb.append(" WHERE RouteID IN ");
		DbQueryHelper.appendParams(sb, _keys);

		// Удалим вообще все данные, удалить которые можно
		Integer[] statesToDelete = {5, 15, 7};
		sb.append(" AND State IN ");
		DbQueryHelper.appendParams(sb, statesToDelete);
		
		SQLiteStatement statement = db.compileStatement(sb.toString());
		int counter = 0;
		for (int i=0; i<_keys.size(); ++i) {
			// Keys take bind indexes 1..n; a null element in _keys would throw on unboxing.
			statement.bindLong(++counter, (int)_keys.get(i));
		}
		for (int i=0; i<statesToDelete.length; ++i) {
			// States follow the keys. For keys [4, 9], index 3 gets 5, index 4 gets 15 and index 5
			// gets 7, which assumes appendParams writes one placeholder per element.
			statement.bindLong(_keys.size() + i + 1, statesToDelete[i]);
		}
		
		return statement;
	}
	
	/**
	 * Возвращает информацию о всех маршрутах, в которых присутсвуют точки с требуемыми статусами
	 */
	static public Map<Integer, Set<Integer>> getRoutePointsWithStates(SQLiteDatabase db, List<Integer> states) {
    	StringBuilder query = new StringBuilder();
    	query.append("SELECT RouteID, PointId FROM DS_RoutePoints");
    	// With a null or empty state list, the WHERE clause is left out and every row of the table
    	// is read. States are inlined as literals rather than bound.
    	if (states != null && states.size() > 0) {
	    	query.append(
	    		String.format(" WHERE State IN (%s)", 
	    				DbQueryHelper.getInString(states)
	    		));
    	}
    	
    	return getRoutePoints(db, query.toString());
	}
    
	/**
	 * Возвращает информацию о всех маршрутах, в которых присутсвуют точки
	 * @param db база, в которой производится выборка
	 * @param query sql-запрос, который возвращает пары значений: RouteId, PointId
	 * @param params параметры
	 */
	static public Map<Integer, Set<Integer>> getRoutePoints(SQLiteDatabase db, String query, Object... params) {
    	// Routes with no rows never appear as keys, and duplicate pairs collapse into one set
    	// entry.
    	Map<Integer, Set<Integer>> result = new HashMap<Integer, Set<Integer>>();
    	
    	Cursor cursor = null;
    	try {
    		// The query's column 0 must be the route ID and column 1 the point ID.
    		cursor = DbHelper.query(db, query, params);
    		while (cursor.moveToNext()) {
    			int routeId = cursor.getInt(0);
    			
    			if (!result.containsKey(routeId) ||
    				result.get(routeId) == null) {
    				result.put(
    						routeId, 
    						new HashSet<Integer>());
    			}
    			result.get(routeId).add(cursor.getInt(1));
    		}
    	} finally {
    		// The cursor stays null if DbHelper.query throws, hence the null check.
    		if (cursor != null && !cursor.isClosed()) {
    			cursor.close();
    		}
    	}
    	
    	return result;	
	}    
}
