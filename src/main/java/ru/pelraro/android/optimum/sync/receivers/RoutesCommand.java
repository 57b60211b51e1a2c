package ru.pelraro.android.optimum.sync.receivers;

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
import ru.pelraro.android.optimum.sync.common.Types;
import ru.pelraro.android.optimum.sync.core.TableReceive;
import ru.pelraro.android.optimum.sync.log.Logger;

/**
 * Receives a routes package of five consecutive record blocks (headers, route attributes, objects,
 * points, point attributes), then merges local routes into server ones.
 */
public class RoutesCommand extends TableReceive {

	private static final String TAG = "RoutesCommands";
	
	/**
	 * In a partial receive this is filled while headers are received and shared with the linked
	 * tables created afterwards.
	 */
	private ArrayList<Integer> _keys; // таблицы 1,2,3,4 должны получить данные только для этих RouteID
	
	private static final int RECORD_TYPES_COUNT = 5;

	public RoutesCommand() {
		super(""); // Таблица не будет использоваться
	}
	
	@Override
	public boolean noTransactionReceive(DataInputStream stream, SQLiteDatabase db, boolean ok)
			throws IOException {

		Logger.info(TAG, "Start update routes...");

		boolean res;
		TableReceive table;
		int records = getRowsCount();
		
		// When the package has zero records, the linked blocks are not read from the stream and no
		// merge runs.
		if (records == 0) {
			Logger.info(TAG, "Nothing to received. Complete.");
			return true;
		}

		boolean isFull = isFullReceive();
		if (isFull) {
			Logger.info(TAG, "Full receiving...");
			
			// Если принимаем все маршруты,
			// то удаляем и все предыдущие
			OnFullReceive(db);
		} else {
			// This list is created before the header table, so the same instance reaches every
			// linked table built in the loop.
			_keys = new ArrayList<Integer>();
		}
		
		for (int tableId = 0; tableId < RECORD_TYPES_COUNT; tableId++) {
			
			table = getRecordType(tableId); 
			// The flag is false only for the headers block.
			table.SetDataCount(records, tableId > 0);
			
			res = table.noTransactionReceive(stream, db, ok);
			// Once any block fails, ok stays false, but the remaining blocks are still read so the
			// stream stays aligned.
			ok = ok && res;
			
			Logger.debug(TAG, "Table %d is inserted %b", tableId, res);
			
			// Each block except the last is followed by the row count of the next block.
			if (tableId < RECORD_TYPES_COUNT - 1) {
				records = Types.getInt(stream);	
			}
		}
		
		// The merge runs even when a block reported failure.
		merge(db);
		
		Logger.info(TAG, "Routes updated. %s.", (ok ? "Successfully" : "With issues"));
		
		return ok;
	}
	
	private TableReceive getHeaderTable(ArrayList<Integer> keys) {
		return new RouteHeadersTable(keys);
	}
	
	private TableReceive getAttributesTable() {
		TableReceive table;
		
		table = new RouteLinkedTable("DS_RouteAttributes", _keys);
		table.ToReceive(ColumnValueType.R_int, 0, "RouteID");
		table.ToReceive(ColumnValueType.R_int, 1, "AttrID");
		table.ToReceive(ColumnValueType.R_int, 2, "RecordID");
		table.ToReceive(ColumnValueType.R_int, 3);
		table.ToReceive(ColumnValueType.R_string, 4);
		
		return table;
	}
	
	private TableReceive getObjectsTable() {
        TableReceive table;
		
		table = new RouteLinkedTable("DS_RouteObjects", _keys);
		table.ToReceive(ColumnValueType.R_int, 0, "RouteID");
		table.ToReceive(ColumnValueType.R_int, 1, "DictID");
		table.ToReceive(ColumnValueType.R_int, 2, "Id");
		
		return table;
	}
	
	private TableReceive getPointsTable() {
		return new RoutePointsTable(_keys);
	}
	
	private TableReceive getPointsAttributes() {
        TableReceive table;
		
		table = new RouteLinkedTable("DS_RoutePointsAttributes", _keys);
		table.ToReceive(ColumnValueType.R_int, 0, "RouteID");
		table.ToReceive(ColumnValueType.R_int, 1, "PointId");
		table.ToReceive(ColumnValueType.R_int, 2, "AttrID");
		table.ToReceive(ColumnValueType.R_int, 3, "RecordID");		
		table.ToReceive(ColumnValueType.R_int, 4);
		table.ToReceive(ColumnValueType.R_string, 5);
		
		return table;
	}	
	
	@Override
	protected void OnFullReceive(SQLiteDatabase db) {
		// Проверяем, нет ли проведностей 
		Cursor c = DbHelper.query(db, "SELECT RouteID FROM DS_RouteHeaders WHERE State NOT IN (?, ?)",
				7,
				22);

		String ids = "";
		// The ids are collected as "1, 2, " and the trailing ", " is cut off before use.
		if (c.moveToFirst()) {
			do {
				ids += c.getInt(0);
				ids += ", ";
			} while (c.moveToNext());
		}
		c.close();
		
		if (ids.length() == 0) {
			Logger.info(TAG, "No routes to remove");
			
		} else {
			// Only the routes found by this query are removed here, so routes in states 7 and 22
			// are kept.
			removeRoute(db, ids.substring(0,ids.length()-2));
		}
	}
	
	public static final void removeRoute(SQLiteDatabase db, List<Integer> ids) {
		StringBuilder sb = new StringBuilder();
		// An empty list yields an empty string and so "IN ()" in the statements below.
		for (Integer i : ids) {
			if (sb.length() > 0)
				sb.append(", ");
			
			sb.append(i);
		}
		
		removeRoute(db, sb.toString());
	}
	
	public static final void removeRoute(SQLiteDatabase db, String ids) {
		Logger.info(TAG, "Remove Routes with id %s", ids);

		// The ids are inserted as text, so the string must already be a comma-separated list of
		// numbers.
		String replace[] = {
                "DELETE FROM DS_RouteHeaders WHERE RouteId IN (%s)",
                "DELETE FROM DS_RouteAttributes WHERE RouteId IN (%s)",
                "DELETE FROM DS_RouteObjects WHERE RouteId IN (%s)",
                "DELETE FROM DS_RoutePoints WHERE RouteId IN (%s)",
                "DELETE FROM DS_RoutePointsAttributes WHERE RouteId IN (%s)"
		};
		
		for (String r : replace) {
			db.execSQL(String.format(r, ids));
		}
	}

	private TableReceive getRecordType(int id) {
		
		switch (id) {
		// A full receive passes null, so headers are not limited to any key set.
		case 0: return getHeaderTable(isFullReceive() ? null : _keys );
		case 1: return getAttributesTable();
		case 2: return getObjectsTable();
		case 3: return getPointsTable();
		case 4: return getPointsAttributes();
		default:
		}
		// Ids other than 0 to 4 return null; the receive loop never asks for them.
		return null;
	}
	
	/**
	 * Для локальных маршрутов, которые переноcятся на сервер 
	 * удаляем точки, которые есть на сервере и происходим 
	 * обновление идентификаторов в таблицах с учетом тех, что
	 * на сервере
	 * @param db - база
	 */
	public void merge(SQLiteDatabase db) {
		
		try {
			Logger.info(TAG, "Start merging Server and Local routes...");
			
			// All merge steps commit together; if any step throws, none of them is kept.
			db.beginTransaction();
			
			// Первым этапом удаляем заглушки у точек
			// После их удаления вполне можно обновить данные по точкам
			// А по всем остальным данным там идет удаление по новым идентификаторам
			// поэтому это не нужно, только удалить (чем и займемся)
			Logger.info(TAG, "Delete points with DevPointId > 0");
			// This runs first, so the later joins on DevPointId only match local points that still
			// remain.
			DbHelper.execSQL(db, "DELETE FROM DS_RoutePoints WHERE devPointId > 0");
			
			// Points are merged before routes, because the joins here rely on the local header
			// rows that the route merge then deletes.
			mergePoints(db);
			
			mergeRoutes(db);

			Logger.info(TAG, "Forget devIds for Points");
			// Negative device ids are reset only after both merges, because the merges still need
			// them to match rows.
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
	 * Обновляем точки маршрутов, которые уже есть на сервере.
	 * Локальные точки в таком случае удаляем, не подвергая изменению их фактическое состояние.
	 * @param db - нудная база
	 */
	private void mergePoints(SQLiteDatabase db) {
		
		// Первым этапом обновляем заглушки
	    // Получает (RouteId, PointId) локальных точек, которые следует удалить
    	Map<Integer, Set<Integer>> pointsToDelete = RoutePointsTable.getRoutePoints(
    			db,
    			" SELECT headersServer.DevRouteId, pointsLocal.PointId " +
		    	"FROM DS_RoutePoints AS pointsLocal " +
		    	"INNER JOIN DS_RouteHeaders AS headersLocal ON pointsLocal.routeId = headersLocal.RouteId " +
		    	"INNER JOIN DS_RouteHeaders AS headersServer ON headersLocal.RouteId = headersServer.DevRouteId " +
		    	"INNER JOIN DS_RoutePoints AS pointsServer ON headersServer.RouteId = pointsServer.RouteId AND pointsServer.DevPointId = pointsLocal.PointId"
    	    );

    	// Only local points in state 8 pass their state to the server copy.
    	Map<Integer, Set<Integer>> pointsToUpdate = RoutePointsTable.getRoutePoints(
    			db,
    			" SELECT headersServer.routeId, pointsServer.PointId " +
		    	"FROM DS_RoutePoints AS pointsLocal " +
		    	"INNER JOIN DS_RouteHeaders AS headersLocal ON pointsLocal.routeId = headersLocal.RouteId " +
		    	"INNER JOIN DS_RouteHeaders AS headersServer ON headersLocal.RouteId = headersServer.DevRouteId " +
		    	"INNER JOIN DS_RoutePoints AS pointsServer ON headersServer.RouteId = pointsServer.RouteId AND pointsServer.DevPointId = pointsLocal.PointId " +
		    	"WHERE pointsLocal.State = ?",
		    	8
    	    );
    	
    	// The keys of this map are headersServer.DevRouteId, which is the local route id, so the
    	// local rows are the ones deleted.
    	for (Integer routeId : pointsToDelete.keySet()) {
    		String pointsIds = DbQueryHelper.getInString(pointsToDelete.get(routeId));
    		
    		// Удаляем локальные точки, которые дублируют полученные с сервера
    		DbHelper.execSQL(db,
    			String.format(
				"DELETE FROM DS_RoutePoints WHERE routeId = ? AND pointId IN (%s)",
				pointsIds),
		    	routeId);
    		
    		// Удаляем локальные атрибуты для тех точек, которые уже есть на сервере
    		DbHelper.execSQL(db,
				String.format(
				"DELETE FROM DS_RoutePointsAttributes WHERE routeId = ? AND  pointId IN (%s)",
				pointsIds),
				routeId);    		
    	}

    	// Переносим состояние локальных точек на их серверные копии
    	for (Integer routeId : pointsToUpdate.keySet()) {
    		String pointsIds = DbQueryHelper.getInString(pointsToUpdate.get(routeId));
    		
    		DbHelper.execSQL(db,
    			String.format(
				"UPDATE DS_RoutePoints SET State = ? WHERE routeId = ? AND pointId IN (%s)",
				pointsIds),
		    	8,
		    	routeId);
    	}
		
		// The message depends only on the delete map; a run with updates alone still logs "Nothing
		// to update".
		if (pointsToDelete.keySet().size() > 0) {
			Logger.info(TAG, "Local points. Updated.");
		} else {
			Logger.info(TAG, "Local points. Nothing to update.");
		}
	}
	
	/**
	 * Обновляем маршруты, которые уже есть на сервере.
	 * Локальные данные маршрутов удаляем, а их точки переносим на серверные маршруты.
	 * @param db - нудная база
	 */
	private void mergeRoutes(SQLiteDatabase db) {
		
	    // Пары (RouteId, DevRouteId) маршрутов, у которых есть локальная копия
    	HashMap<Integer, Integer> routesToDelete = new HashMap<Integer, Integer>();

    	Cursor cursor = null;
    	try {
    		// получаем все маршруты, которые УЖЕ есть на сервере
	    	cursor = DbHelper.query(db,
			    	"SELECT RouteId, DevRouteId FROM DS_RouteHeaders " +
			    	"WHERE DevRouteId IS NOT NULL AND DevRouteId <> 0");
	    	
	    	while (cursor.moveToNext()) {
	    		int routeId = cursor.getInt(0);
	    		int devRouteId = cursor.getInt(1);
	    		
	    		// The key is the server route id and the value is its local route id.
	    		routesToDelete.put(routeId, devRouteId);  		
	    	}
    	} finally {
			// The query is not expected to fail here; a cursor left null at this point would throw
			// on close.
			cursor.close();
		}

    	// HashMap.values() it's a way to view, not to get.
    	// So, build the List of routes, which must be merged
    	List<Integer> routesIds = new ArrayList<Integer>();
    	// These are the local route ids whose header, attributes and objects are deleted below.
    	for (Integer routeId : routesToDelete.values()) {
    		routesIds.add(routeId);
    	}

    	if (routesIds.size() > 0) {
    		String routeIds = DbQueryHelper.getInString(routesIds);
    		
    		// Удаляем локальные заголовки, которые дублируют полученные с сервера
    		DbHelper.execSQL(db, String.format("DELETE FROM DS_RouteHeaders WHERE routeId IN (%s)", routeIds));
    		
    		// Удаляем атрибуты локальных маршрутов
    		DbHelper.execSQL(db, String.format("DELETE FROM DS_RouteAttributes WHERE routeId IN (%s)", routeIds));

    		// Удаляем объекты локальных маршрутов
    		DbHelper.execSQL(db, String.format("DELETE FROM DS_RouteObjects WHERE routeId IN (%s)", routeIds));
    		
    		for (Integer serverRouteId : routesToDelete.keySet()) {
    			// для каждого из старых маршрутов мы должны перемести точки с их подчинненностью
    			movePoints(db, serverRouteId, routesToDelete.get(serverRouteId));
    		}
		
    		Logger.info(TAG, "Local routes. Updated.");
		} else {
			Logger.info(TAG, "Local routes. Nothing to update.");
		}		
	}
	
	
	private void movePoints(SQLiteDatabase db,
        int toRouteId, int fromRouteId) {
        int pointsCount = 0;
        Cursor c = null;

        try {
            c = DbHelper.query(db,
                    "SELECT count(*) FROM DS_RoutePoints WHERE RouteId = ?",
                    fromRouteId);
            if (c.moveToFirst()) {
                pointsCount = c.getInt(0);
            }
        } finally {
            c.close();
        }

        // With no points on the local route, nothing moves and the route header is not marked 22.
        if (pointsCount != 0) {
            Logger.info(
                    TAG,
                    "We've to move %d points from Route %d to Route %d",
                    pointsCount, fromRouteId, toRouteId);

            DbHelper.execSQL(db,
                    "UPDATE DS_RoutePoints SET RouteId = ? WHERE RouteId = ? ",
                    toRouteId, fromRouteId);

            DbHelper.execSQL(
                    db,
                    "UPDATE DS_RoutePointsAttributes SET RouteId = ? WHERE RouteId = ? ",
                    toRouteId, fromRouteId);
            
            // Теперь старый локальный маршрут следует пометить удаленным
            DbHelper.execSQL(db,
                    "UPDATE DS_RouteHeaders SET State = ? WHERE RouteId = ? ", 
                    22, fromRouteId);         
        }
	    
	}	
}
