/*
 * Receives a route update as five tables in a fixed order inside one database transaction, then
 * reconciles server rows with locally created routes and points. onTransactionReceive gets each
 * child receiver from getRecordType and reads the next table's row count from the stream between
 * tables. It then calls merge, which runs mergePoints and mergeRoutes; mergeRoutes calls
 * movePoints. The _keys list is passed by reference to the header and linked receivers. The public
 * static removeRoute overloads delete the given routes from all five tables.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.utils.DbQueryHelper;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.sync.core.TableReceive;
import ru.pelraro.android.optimum.sync.core.Types;
import ru.pelraro.android.optimum.sync.log.Logger;

/**
 * Receiving component for route update.
 * Supports receive sequence:
 *  - DS_RouteHeaders
 *  - DS_RouteAttributes
 *  - DS_RouteObjects
 *  - DS_RoutePoints
 *  - DS_RoutePointsAttributes
 * 
 */
public class RoutesCommand extends TableReceive
{
    private static final String TAG = "RoutesCommands";
    /**
     * Number of child tables read per update. It bounds the loop and must match the indexes 0 to 4
     * handled in getRecordType.
     */
    private static final int RECORD_TYPES_COUNT = 5;

    /**
     * A partial receive replaces this with a new empty list. A full receive leaves it as it is, so
     * it is null unless an earlier partial receive on this instance set it.
     */
    private ArrayList<Integer> _keys;
    private int _version;

    public RoutesCommand(int version)
    {
    	super("");
    	_version = version;
    }

    @Override
	public boolean onTransactionReceive(DataInputStream istream, SQLiteDatabase db,
    		boolean repair) throws IOException
	{
        Logger.info(TAG, "Start update routes...");

        // Header row count. When it is zero, the stream is not read and no transaction is opened.
        int count = getRowsCount();
        if (count == 0)
        {
        	Logger.info(TAG, "Nothing to received. Complete.");
        	return true;
        }

           // Starts from the caller's repair flag and is ANDed with each table's result. One
           // failing table makes the whole result false, but the remaining tables are still read.
           boolean result = repair;

           // All five tables and the merge share one transaction. setTransactionSuccessful is
           // reached only without an exception, so an IOException mid-stream rolls back every
           // table.
           db.beginTransaction();

           try {
               if (isFullReceive())
               {
                   Logger.info(TAG, "Full receiving...");
                   OnFullReceive(db);
               }
               else
               {
                   _keys = new ArrayList<Integer>();
               }

               for (int i = 0; i < RECORD_TYPES_COUNT; i++)
               {
                   TableReceive table = getRecordType(i);

                   // The second argument is false only for the header table at index 0.
                   table.SetDataCount(count, i > 0);// Expect the following tables data only if the previous was received

                   boolean insertRes = table.onTransactionReceive(istream, db, result);
                   result = result && insertRes;
                   Logger.debug(TAG, "Table %d is inserted %b", i, insertRes);

                   if (i < RECORD_TYPES_COUNT - 1)
                   {
                       // Each following table's row count comes before its rows. No count is read
                       // after the last table, so five tables consume four extra counts.
                       count = Types.getInt(istream);
                   }
               }

               merge(db);

               Logger.info(TAG, "Routes updated. %s.",
            		   result ? "Successfully" : "With issues",
            		   "; Hot cache will be cleared immediately");

        		Routes.clearCache();

        		db.setTransactionSuccessful();
           }
           finally
           {
               if (db.inTransaction()) {
                   db.endTransaction();
               }
           }
           return result;
	}

    private TableReceive getHeaderTable(ArrayList<Integer> keys) {
    	return new RouteHeadersTable(keys, _version);
	}

	private TableReceive getAttributesTable() {
    	// Receives the _keys list itself, not a copy, so IDs added to it after construction are
    	// included in its delete.
    	TableReceive table = new RouteLinkedTable("DS_RouteAttributes", _keys);
        table.ToReceive(ColumnValueType.R_int, 0, "RouteID");
        table.ToReceive(ColumnValueType.R_int, 1, "AttrID");
        table.ToReceive(ColumnValueType.R_int, 2, "RecordID");
        table.ToReceive(ColumnValueType.R_int, 3);
        table.ToReceive(ColumnValueType.R_string, 4);
        // Position 5 is registered only from protocol version 178, like the OwnerDistId gates in
        // the other linked tables.
        if (_version >= 178) {
        	table.ToReceive(ColumnValueType.R_int, 5, "OwnerDistId");
        }

    	return table;
	}

	private TableReceive getObjectsTable() {
    	TableReceive table = new RouteLinkedTable("DS_RouteObjects", _keys);
        table.ToReceive(ColumnValueType.R_int, 0, "RouteID");
        table.ToReceive(ColumnValueType.R_int, 1, "DictID");
        table.ToReceive(ColumnValueType.R_int, 2, "Id");
        if (_version >= 178) {
        	table.ToReceive(ColumnValueType.R_int, 3, "OwnerDistId");
        }

    	return table;
	}

	private TableReceive getPointsTable() {
		// RoutePointsTable deletes only points in states 5 and 15 for these keys, and logs watched
		// points the server did not return.
		return new RoutePointsTable(_keys, _version);
	}

	private TableReceive getPointsAttributes() {
    	TableReceive table = new RouteLinkedTable("DS_RoutePointsAttributes", _keys);
        table.ToReceive(ColumnValueType.R_int, 0, "RouteID");
        table.ToReceive(ColumnValueType.R_int, 1, "PointId");
        table.ToReceive(ColumnValueType.R_int, 2, "AttrID");
        table.ToReceive(ColumnValueType.R_int, 3, "RecordID");
        table.ToReceive(ColumnValueType.R_int, 4);
        table.ToReceive(ColumnValueType.R_string, 5);
        if (_version >= 178) {
        	table.ToReceive(ColumnValueType.R_int, 6, "OwnerDistId");
        }

    	return table;
	}

	@Override
	protected void OnFullReceive(SQLiteDatabase db) {
		// Routes whose state is neither 7 nor 22
		String sql = "SELECT RouteID FROM DS_RouteHeaders WHERE State NOT IN (?, ?)";
		Cursor c = DbHelper.query(db, sql, 7, 22);
		boolean toComma = c.moveToFirst();

		// Collects IDs, each followed by ", ", so routes 4 and 9 give "4, 9, ".
		String xxx = "";

		if (toComma) {
			do {
				xxx += c.getInt(0);
				xxx += ", ";
			} while (c.moveToNext());
		}
		c.close();

		// An empty ID list means no route is outside states 7 and 22, so nothing is removed.
		if (xxx.length() == 0) {
			// No such routes, so the kept routes stay
			Logger.info(TAG, "No routes to remove");
		}
		else {
			// Cuts the trailing separator, turning "4, 9, " into "4, 9".
			removeRoute(db, xxx.substring(0, xxx.length() - 2));
		}
	}

    /**
     * Joins the keys with ", " (3 and 8 give "3, 8") and passes the result to the string overload.
     */
    public static final void removeRoute(SQLiteDatabase db, List<Integer> keys) {
        StringBuilder list = new StringBuilder();
        for (Integer key : keys) {
            if (list.length() > 0) {
                list.append(", ");
            }
            list.append(key);
        }
        removeRoute(db, list.toString());
    }

    /**
     * IDs is inserted directly into each statement's IN list, so it must be a comma-separated list
     * of numbers.
     */
    public static final void removeRoute(SQLiteDatabase db, String IDs) {
        Logger.info(TAG, "Remove Routes with id %s", IDs);

        String [] sql = {
        		"DELETE FROM DS_RouteHeaders WHERE RouteId IN (%s)",
        		"DELETE FROM DS_RouteAttributes WHERE RouteId IN (%s)",
        		"DELETE FROM DS_RouteObjects WHERE RouteId IN (%s)",
        		"DELETE FROM DS_RoutePoints WHERE RouteId IN (%s)",
        		"DELETE FROM DS_RoutePointsAttributes WHERE RouteId IN (%s)"
        };

        for (String s : sql)
        	db.execSQL(String.format(s, IDs));
    }

  	/**
  	 * Maps a loop index to its receiver in stream order. A full receive gives the header receiver
  	 * null keys; a partial receive gives it the shared list. Indexes outside 0 to 4 return null.
  	 */
  	private TableReceive getRecordType(int i)
  	{
  	    switch (i)
  	    {
  	        case 0: return getHeaderTable(isFullReceive() ? null : _keys);
  	        case 1: return getAttributesTable();
  	        case 2: return getObjectsTable();
  	        case 3: return getPointsTable();
  	        case 4: return getPointsAttributes();
  	    }
  	
  	    return null;
  	}

    /**
     * The joins in mergePoints and mergeRoutes read devPointId and devRouteId. The negative values
     * are therefore reset to 0 only after both merges; zeroing them earlier would leave those
     * joins nothing to match.
     */
    public void merge(SQLiteDatabase db)
    {
        Logger.info(TAG, "Start merging Server and Local routes...");
        
        Logger.info(TAG, "Delete points with DevPointId > 0");
        DbHelper.execSQL(db, "DELETE FROM DS_RoutePoints WHERE devPointId > 0");

        mergePoints(db);
        mergeRoutes(db);

        Logger.info(TAG, "Forget devIds for Points");
        DbHelper.execSQL(db, "UPDATE DS_RoutePoints SET devPointId = 0 WHERE devPointId < 0");
        Logger.info(TAG, "Forget devIds for Headers");
        DbHelper.execSQL(db, "UPDATE DS_RouteHeaders SET devRouteId = 0 WHERE devRouteId < 0");
        Logger.info(TAG, "Routes merged successfully");
    }

	private void mergePoints(SQLiteDatabase db) {
        // Collects, under the local route ID, each local point a server point now stands for. The
        // server header stores the local route in DevRouteId, and the server point stores the
        // local point in DevPointId.
        String sql = " SELECT headersServer.DevRouteId, pointsLocal.PointId "
                + "FROM DS_RoutePoints AS pointsLocal "
                + "INNER JOIN DS_RouteHeaders AS headersLocal ON pointsLocal.routeId = headersLocal.RouteId "
                + "INNER JOIN DS_RouteHeaders AS headersServer ON headersLocal.RouteId = headersServer.DevRouteId "
                + "INNER JOIN DS_RoutePoints AS pointsServer ON headersServer.RouteId = pointsServer.RouteId AND pointsServer.DevPointId = pointsLocal.PointId";
        Map<Integer, Set<Integer>> routePointsServer = RoutePointsTable.getRoutePoints(db, sql);
        Integer state = 8;
        // Uses the same joins, keyed by server route and point IDs and limited to local points in
        // state 8. Both queries run before any delete, because deleting the local points would
        // empty these joins.
        sql = " SELECT headersServer.routeId, pointsServer.PointId "
                + "FROM DS_RoutePoints AS pointsLocal "
                + "INNER JOIN DS_RouteHeaders AS headersLocal ON pointsLocal.routeId = headersLocal.RouteId "
                + "INNER JOIN DS_RouteHeaders AS headersServer ON headersLocal.RouteId = headersServer.DevRouteId "
                + "INNER JOIN DS_RoutePoints AS pointsServer ON headersServer.RouteId = pointsServer.RouteId AND pointsServer.DevPointId = pointsLocal.PointId WHERE pointsLocal.State = ?";
        Map<Integer, Set<Integer>> routePointsLocalWithServerId = RoutePointsTable.getRoutePoints(db, sql, state);
        // Example: local route 10 has point 3 in state 8; server route 25 has DevRouteId 10, and
        // its point 41 has DevPointId 3. The maps are {10: [3]} and {25: [41]}. Local point 3 and
        // its attributes are deleted, and point 41 gets state 8.
        for (Integer routeId : routePointsServer.keySet()) {
            String pointIDs = DbQueryHelper.getInString(routePointsServer.get(routeId));
            DbHelper.execSQL(db, String.format("DELETE FROM DS_RoutePoints WHERE routeId = ? AND pointId IN (%s)", pointIDs), routeId);
            DbHelper.execSQL(db,
                    String.format("DELETE FROM DS_RoutePointsAttributes WHERE routeId = ? AND  pointId IN (%s)", pointIDs), routeId);
        }
        // Server points get the state their local counterparts had
        for (Integer routeId : routePointsLocalWithServerId.keySet()) {
            DbHelper.execSQL(db,
                    String.format("UPDATE DS_RoutePoints SET State = ? WHERE routeId = ? AND pointId IN (%s)",
                            DbQueryHelper.getInString(routePointsLocalWithServerId.get(routeId))), state, routeId);
        }
        if (routePointsServer.keySet().size() > 0) {
            Logger.info(TAG, "Local points. Updated.");
        } else {
            Logger.info(TAG, "Local points. Nothing to update.");
        }
	}

	private void mergeRoutes(SQLiteDatabase db) {
		// Maps each server header's RouteId to the local route ID stored in its DevRouteId.
		HashMap<Integer, Integer> localRoutes = new HashMap<Integer, Integer>();

        Cursor cursor = null;
        try {
            String sql = "SELECT RouteId, DevRouteId FROM DS_RouteHeaders WHERE DevRouteId IS NOT NULL AND DevRouteId <> 0";
            cursor = DbHelper.query(db, sql);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                int devRouteId = cursor.getInt(1);
                localRoutes.put(id, devRouteId);
            }
        } finally {
            cursor.close();
        }

        List<Integer> oldRouteIds = new ArrayList<Integer>();
        				
        for (Integer routeId : localRoutes.values()) {
        	oldRouteIds.add(routeId);
        }
        
        if (oldRouteIds.size() > 0) {
            String ids = DbQueryHelper.getInString(oldRouteIds);
            // Headers, attributes and objects of the replaced local routes are deleted, but their
            // points and point attributes are moved onto the server route instead.
            DbHelper.execSQL(db, String.format("DELETE FROM DS_RouteHeaders WHERE routeId IN (%s)", ids));
            DbHelper.execSQL(db, String.format("DELETE FROM DS_RouteAttributes WHERE routeId IN (%s)", ids));
            DbHelper.execSQL(db, String.format("DELETE FROM DS_RouteObjects WHERE routeId IN (%s)", ids));
			for (Integer newRouteId : localRoutes.keySet()) {
                movePoints(db, newRouteId, localRoutes.get(newRouteId));
			}
            Logger.info(TAG, "Local routes. Updated.");
        } else {
            Logger.info(TAG, "Local routes. Nothing to update.");
        }
	}

	/**
	 * Counts the old route's points first. Only when there are some are points and point
	 * attributes moved to the new route ID, and state 22 written for the old route ID. Example:
	 * all 4 points of route 10 get RouteId 25.
	 */
	private void movePoints(SQLiteDatabase db, int newRouteId, int oldRouteId) {
        Cursor cursor = null;
        int affectedPoints = 0;
        try {
            cursor = DbHelper.query(db, "SELECT count(*) FROM DS_RoutePoints WHERE RouteId = ?", oldRouteId);
            if (cursor.moveToFirst()) {
                affectedPoints = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }

        if (affectedPoints != 0) {
            Logger.info(TAG, "We've to move %d points from Route %d to Route %d", affectedPoints, oldRouteId, newRouteId);
            DbHelper.execSQL(db, "UPDATE DS_RoutePoints SET RouteId = ? WHERE RouteId = ? ", newRouteId, oldRouteId);
            DbHelper.execSQL(db, "UPDATE DS_RoutePointsAttributes SET RouteId = ? WHERE RouteId = ? ", newRouteId, oldRouteId);
            DbHelper.execSQL(db, "UPDATE DS_RouteHeaders SET State = ? WHERE RouteId = ? ", 22, oldRouteId);
        }
	}
}
