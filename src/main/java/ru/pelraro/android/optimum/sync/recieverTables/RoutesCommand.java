/*
 * Receives a whole route package from the sync stream as five sub-tables read in a fixed order:
 * headers, route attributes, route objects, points and point attributes. The first row count comes
 * from the command itself, and each later count is read from the stream between tables, so the
 * stream holds count, table, count, table and so on. A full receive first deletes every route
 * whose header State is not 7 or 22, together with its rows in all five tables; otherwise a fresh
 * key list is shared by the sub-tables. For versions from 167 on, the received server routes are
 * then merged with routes created on the device, which are linked through the DevRouteId and
 * DevPointId columns.
 */
package ru.pelraro.android.optimum.sync.recieverTables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.utils.DbQueryHelper;
import ru.pelraro.android.optimum.sync.TableReceive;
import ru.pelraro.android.optimum.sync.common.Types;

public class RoutesCommand extends TableReceive{
	
	private static final String TAG = "RoutesCommands";
	/**
	 * Key list handed to the sub-tables. Each partial receive replaces it with a new empty list,
	 * and a full receive leaves it untouched, so it stays null unless an earlier partial receive
	 * set it.
	 */
	private ArrayList<Integer> _keys;
	/**
	 * Must match cases 0 to 4 of getRecordType; an index outside them yields null.
	 */
	private static final int RECORD_TYPES_COUNT = 5;
	/**
	 * Version threshold for the device id columns in headers and points, and for running merge.
	 */
	public static final int DB_VERSION_X = 167;
	
	private int _version = 0;
	
	public RoutesCommand(int agentID, int version) {
		super("");
		
		_version = version;		
	}
	
	public boolean hasDevRouteIdColumn(){
		return _version >= DB_VERSION_X; 
	}
	
	@Override
	public boolean noTransactionReceive(DataInputStream stream, SQLiteDatabase db, boolean insertData) throws IOException {
		
		Logger.info(TAG, "Start update routes...");
				
		int count = getRowsCount();
		
		// A zero count ends the receive and reports success without reading any sub-table from the
		// stream.
		if (count == 0 ) {
			Logger.info(TAG, "Nothing to received. Complete.");
			return true;
		}
		
		if (isFullReceive()) {
			Logger.info(TAG, "Full receiving...");
			OnFullReceive(db);
		}
		else {
			_keys = new ArrayList<Integer>();
		}

		// The last table is not followed by a count, so the loop stops before reading one.
		// Example: counts 3, 2, 0, 7 and 1 arrive as 3 from getRowsCount, then 2, 0, 7 and 1 read
		// from the stream after tables 0 to 3.
		int lastType = RECORD_TYPES_COUNT - 1;
		TableReceive rt = null;
		for (int i = 0; i < RECORD_TYPES_COUNT; i++) {
			rt = getRecordType(i);
			// The header table gets false as the second argument, and the other four get true.
			rt.SetDataCount(count, i > 0);

			boolean isInserted = rt.noTransactionReceive(stream, db, insertData);
			// A failed table clears insertData, so every later table is called with false and the
			// method returns false; the remaining tables are still read from the stream.
			if (!isInserted) {
			    insertData = false;
			}
			
			Logger.debug(TAG, "Table %d is inserted %b", i, isInserted);

			if (i == lastType) {
				break;
			}
			count=Types.getInt(stream);
		}

		// merge queries the DevRouteId and DevPointId columns, which exist from the same version
		// threshold.
		if (_version >= DB_VERSION_X) {
            merge(db);
        }

		Logger.info(TAG, "Routes updated. %s.", insertData ? "Successfully" : "With issues");
		return insertData;
	}
	
	private TableReceive getHeaderTable(ArrayList<Integer> keys) {
		return new RouteHeadersTable(keys, hasDevRouteIdColumn());
	}
	
	private TableReceive getAttributesTable() {
		TableReceive t = new RouteLinkedTable("DS_RouteAttributes", _keys);
		t.ToReceive(ColumnValueType.R_int	,0, "RouteID");
		t.ToReceive(ColumnValueType.R_int	,1, "AttrID");
		t.ToReceive(ColumnValueType.R_int	,2, "RecordID");
		t.ToReceive(ColumnValueType.R_int	,3);
		t.ToReceive(ColumnValueType.R_string,4);
		return t;
	}

	private TableReceive getObjectsTable() {
		TableReceive t = new RouteLinkedTable("DS_RouteObjects", _keys);
		t.ToReceive(ColumnValueType.R_int,0, "RouteID");
		t.ToReceive(ColumnValueType.R_int,1, "DictID");
		t.ToReceive(ColumnValueType.R_int,2, "Id");
		return t;
	}

	private TableReceive getPointsTable() {
		return new RoutePointsTable(_keys, hasDevRouteIdColumn());
	}
	
	private TableReceive getPointsAttributes() {
		TableReceive t = new RouteLinkedTable("DS_RoutePointsAttributes", _keys);
		t.ToReceive(ColumnValueType.R_int, 0, "RouteID");
		t.ToReceive(ColumnValueType.R_int, 1, "PointId");
		t.ToReceive(ColumnValueType.R_int, 2, "AttrID");
		t.ToReceive(ColumnValueType.R_int, 3, "RecordID");
		t.ToReceive(ColumnValueType.R_int, 4);
		t.ToReceive(ColumnValueType.R_string,5);
		return t;
	}

	@Override
	protected void OnFullReceive(SQLiteDatabase db){
		// Routes in State 7 or 22 survive a full receive; 22 is also the state that movePoints
		// sets.
		Cursor c = DbHelper.query(db, "SELECT RouteID FROM DS_RouteHeaders WHERE State NOT IN (?, ?)", 7, 22);
		String condition = "";		
		if(c.moveToFirst()){
			do{
				condition = condition + c.getInt(0);
				condition = condition + ", ";
			}
			while(c.moveToNext());			
		}
		c.close();
		
		// Ids are joined as "3, 9, ", and the trailing comma and space are cut to give "3, 9".
		// When no rows match, nothing is deleted.
		if(condition.length()==0){
			Logger.info(TAG, "No routes to remove");
		}else{
			condition = condition.substring(0, condition.length()-2);
			removeRoute(db, condition);
		}
		
	}
	
	/** Удаление из БД все информаци по маршрутам по списку */
	public static final void removeRoute(SQLiteDatabase db, List<Integer> routes){
		// Joins the ids as "3, 9"; an empty list passes an empty string on.
		StringBuilder builder = new StringBuilder();
		for (Integer id : routes) {
			if (builder.length() > 0) {
				builder.append(", ");
			}
			builder.append(id);
		}
		removeRoute(db, builder.toString());
	}
	
	public static final void removeRoute(SQLiteDatabase db, String routes){
		
		Logger.info(TAG, "Remove Routes with id %s", routes);
		
		// The ids text is formatted straight into each statement, so it must be a comma-separated
		// list of integers.
		String[] queries = new String[] {
			"DELETE FROM DS_RouteHeaders WHERE RouteId IN (%s)",
			"DELETE FROM DS_RouteAttributes WHERE RouteId IN (%s)",
			"DELETE FROM DS_RouteObjects WHERE RouteId IN (%s)",
			"DELETE FROM DS_RoutePoints WHERE RouteId IN (%s)",
			"DELETE FROM DS_RoutePointsAttributes WHERE RouteId IN (%s)"
		};

		for (String query : queries) {
			db.execSQL(String.format(query, routes));
		}
	}
	
	private TableReceive getRecordType(int index) {
		TableReceive rt = null;
		switch (index) {
		case 0:
			// A full receive gives the header table null instead of the key list.
			rt = getHeaderTable(isFullReceive() ? null : _keys);
			break;
		case 1:
			rt = getAttributesTable();
			break;
		case 2:
			rt = getObjectsTable();
			break;
		case 3:
			rt = getPointsTable();
			break;
		case 4:
			rt = getPointsAttributes();
			break;
			
		default:
			break;
		}
		return rt;
	}


    /**
     * Merges local routes with server ones.
     * Removes local points that the server returned, moves points of local routes
     * to the linked server routes and forgets device ids.
     *
     * @param db database
     */

    public void merge(SQLiteDatabase db)
    {
        // All steps run in one transaction. endTransaction in finally rolls everything back unless
        // setTransactionSuccessful was reached.
        try
        {
            Logger.info(TAG, "Start merging Server and Local routes...");
            db.beginTransaction();
            Logger.info(TAG, "Delete points with DevPointId > 0");
            // Rows with a positive DevPointId are removed first, so the point match below only
            // sees rows whose DevPointId is zero, negative or null.
            DbHelper.execSQL(db, "DELETE FROM DS_RoutePoints WHERE devPointId > 0");
            mergePoints(db);
            mergeRoutes(db);
            Logger.info(TAG, "Forget devIds for Points");
            // Negative device ids are zeroed only after both merges, because those merges find
            // their links through these ids.
            DbHelper.execSQL(db, "UPDATE DS_RoutePoints SET devPointId = 0 WHERE devPointId < 0");
            Logger.info(TAG, "Forget devIds for Headers");
            DbHelper.execSQL(db, "UPDATE DS_RouteHeaders SET devRouteId = 0 WHERE devRouteId < 0");
            db.setTransactionSuccessful();
            Logger.info(TAG, "Routes merged successfully");

        } finally {
            db.endTransaction();
        }
    }

    /**
     * At this moments we have the list of routes on device and routes on the server.
     * Some of them are the same
     */

    private void mergePoints(SQLiteDatabase db) {

        // Pairs each local point with a point on a server route whose DevRouteId equals the local
        // RouteId and whose DevPointId equals the local PointId. The result is keyed by the local
        // route id.
        String query = " SELECT headersServer.DevRouteId, pointsLocal.PointId FROM DS_RoutePoints AS pointsLocal " +
                "INNER JOIN DS_RouteHeaders AS headersLocal ON pointsLocal.routeId = headersLocal.RouteId "  +
                "INNER JOIN DS_RouteHeaders AS headersServer ON headersLocal.RouteId = headersServer.DevRouteId " +
                "INNER JOIN DS_RoutePoints AS pointsServer ON headersServer.RouteId = pointsServer.RouteId " +
                "AND pointsServer.DevPointId = pointsLocal.PointId";
        Map<Integer, Set<Integer>> remove = RoutePointsTable.getRoutePoints(db, query);

        //Server points whose local counterpart has state 8
        query = " SELECT headersServer.routeId, pointsServer.PointId FROM DS_RoutePoints AS pointsLocal " +
                "INNER JOIN DS_RouteHeaders AS headersLocal ON pointsLocal.routeId = headersLocal.RouteId "  +
                "INNER JOIN DS_RouteHeaders AS headersServer ON headersLocal.RouteId = headersServer.DevRouteId " +
                "INNER JOIN DS_RoutePoints AS pointsServer ON headersServer.RouteId = pointsServer.RouteId " +
                "AND pointsServer.DevPointId = pointsLocal.PointId WHERE pointsLocal.State = ?";

        // Read before the deletes below, because the join needs the local rows to still exist.
        // Example: local point 2 of route 5 in State 8, and server route 100 linked to route 5
        // with point 40 whose DevPointId is 2, give remove {5: {2}} and deleted {100: {40}}.
        Map<Integer, Set<Integer>> deleted = RoutePointsTable.getRoutePoints(db, query, 8);

        //Remove local points that have a server counterpart
        for (Integer routeId : remove.keySet()) {
            String in = null;
            in = DbQueryHelper.getInString(remove.get(routeId));
            // Deletes the matched local points and their attributes; point ids are inlined in the
            // SQL and the route id is bound.
            DbHelper.execSQL(db, String.format("DELETE FROM DS_RoutePoints WHERE routeId = ? AND pointId IN (%s)", in), routeId);
            DbHelper.execSQL(db, String.format("DELETE FROM DS_RoutePointsAttributes WHERE routeId = ? AND  pointId IN (%s)", in), routeId);
        }

        // Carry state 8 of local points over to their server counterparts
        for (Integer routeId : deleted.keySet()) {
            String in = null;
            in = DbQueryHelper.getInString(deleted.get(routeId));
            // In the example, server point 40 of route 100 gets State 8.
            DbHelper.execSQL(db, String.format("UPDATE DS_RoutePoints SET State = ? WHERE routeId = ? AND pointId IN (%s)", in), 8, routeId);
        }

        // Only the delete map decides which message is logged.
        if (remove.keySet().size() > 0) {
            Logger.info(TAG, "Local points. Updated.");
        } else {
            Logger.info(TAG, "Local points. Nothing to update.");
        }
    }

    private void mergeRoutes(SQLiteDatabase db) {

        // Maps each server route id to the local route id stored in its DevRouteId; negative links
        // are included.
        HashMap<Integer, Integer> routeLinks = new HashMap<Integer, Integer>();
        Cursor cursor = null;
        try {
            cursor = DbHelper.query(db, "SELECT RouteId, DevRouteId FROM DS_RouteHeaders WHERE DevRouteId IS NOT NULL AND DevRouteId <> 0");
            while (cursor.moveToNext()) {
                int routeId = cursor.getInt(0);
                int devRouteId = cursor.getInt(1);
                routeLinks.put(routeId, devRouteId);
            }
        } finally {
            cursor.close();
        }

        List<Integer> remove = new ArrayList<Integer>();
        for (Integer id : routeLinks.values()) {
            remove.add(id);
        }

        // The local headers, attributes and objects of linked routes are deleted, while their
        // points and point attributes are moved to the server route instead.
        if (remove.size() > 0) {
            String in = DbQueryHelper.getInString(remove);
            DbHelper.execSQL(db, String.format("DELETE FROM DS_RouteHeaders WHERE routeId IN (%s)", in));
            DbHelper.execSQL(db, String.format("DELETE FROM DS_RouteAttributes WHERE routeId IN (%s)", in));
            DbHelper.execSQL(db, String.format("DELETE FROM DS_RouteObjects WHERE routeId IN (%s)", in));

            for (Integer id : routeLinks.keySet()) {
                // Example: link {100: 5} calls movePoints(db, 100, 5), which moves route 5's
                // points to route 100.
                movePoints(db, id, routeLinks.get(id));
            }
            Logger.info(TAG, "Local routes. Updated.");
        } else {
            Logger.info(TAG, "Local routes. Nothing to update.");
        }
    }

    private void movePoints(SQLiteDatabase db, int routeTo, int routeFrom){

        int count = 0;
        Cursor cursor = null;
        try {
            // Counts the points first so that a route without points causes no updates.
            cursor = DbHelper.query(db, "SELECT count(*) FROM DS_RoutePoints WHERE RouteId = ?", routeFrom);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }

        if (count != 0) {
            Logger.info(TAG, "We've to move %d points from Route %d to Route %d", count, routeFrom, routeTo);

            // Points and point attributes are reassigned together, so the attributes keep the same
            // RouteId as their points.
            DbHelper.execSQL(db, "UPDATE DS_RoutePoints SET RouteId = ? WHERE RouteId = ? ", routeTo, routeFrom);
            DbHelper.execSQL(db, "UPDATE DS_RoutePointsAttributes SET RouteId = ? WHERE RouteId = ? ", routeTo, routeFrom);
            DbHelper.execSQL(db, "UPDATE DS_RouteHeaders SET State = ? WHERE RouteId = ? ", 22, routeFrom);
        }
    }
}
