/*
 * Stores a route and everything attached to it (header, attributes, linked objects, points and
 * point attributes) across five DS_Route* tables, and rebuilds it from them. Saving runs in one
 * transaction that first deletes every row for the route id and then reinserts all of it, so a
 * save is a full replace rather than a diff. Reading finds a route by date and the current agent,
 * then createRoute loads the header and, only if that exists, the three child sets. New routes and
 * new points get negative ids chosen below the ids already in use, and the lowest route id handed
 * out is also kept in the NewRouteID option.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Entity;
import ru.pelraro.android.optimum.logic.OptionValue;
import ru.pelraro.android.optimum.logic.Options;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.RoutePoint;
import ru.pelraro.android.optimum.persistent.DbOperation;
import ru.pelraro.android.optimum.persistent.IDbMapper;
import ru.pelraro.android.optimum.persistent.IMapperListener;
import ru.pelraro.android.optimum.persistent.PersistentFacade;

/**
 * Маппер для сохранения/чтения маршрута из базы
 *
 */


public class RouteMapper implements IDbMapper<Route> {
	
	
	/**
	 * Looks up the route whose header date falls on the same calendar day as id, since both sides
	 * go through SQLite date(), and that is linked in DS_RouteObjects to dictionary 2 with the
	 * current agent's id. Only the first matching RouteID is used. No match, or an SQLiteException
	 * after its stack trace is printed, yields null.
	 */
	@Override
	public Route get(SQLiteDatabase db, Object id) {
		Cursor cursor = null;

		Route route = null; 
		try {
			cursor = DbHelper.query(db,
					"SELECT DS_RouteHeaders.RouteID " +
					
					"FROM DS_RouteHeaders INNER JOIN " +
					"DS_RouteObjects ON DS_RouteObjects.RouteId = DS_RouteHeaders.RouteId " +
																"AND date(DS_RouteHeaders.RouteDate) = date(?) " +
																"AND DS_RouteObjects.DictID = ? " +
																"AND DS_RouteObjects.ID = ?",
																
				id, 2, Persons.getAgentId());
			if (cursor.moveToFirst()) {
				int routeId = cursor.getInt(0);
				route = createRoute(db, routeId);				
			}
			
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}		
		
		return route;
	}

	/**
	 * Replaces the stored route inside one transaction. An SQLiteException from any step is logged
	 * and rethrown, and because setTransactionSuccessful was not reached, endTransaction in
	 * finally rolls everything back, including the deletion.
	 */
	@Override
	public void put(SQLiteDatabase db, Route object, Object id) throws SQLiteException, IOException {
		try {
			db.beginTransaction();
			Route route = (Route) object;
			// Old rows are removed first under the current id, so the inserts below never collide
			// with an earlier save of the same route.
			deleteRoute(db, route);
			// State 8, or a never-saved route (id -1) with no points, stops here: only the
			// deletion is committed and nothing is written back.
			if (route.getState() == 8
					|| (route.getRouteId() == -1 && route.getPoints().isEmpty())) {
				db.setTransactionSuccessful();
				return;
			}

			// A never-saved route gets its fresh negative id before any row refers to it;
			// getLastRouteID reads the table after the delete above.
			if (route.getRouteId() == -1)
				route.setRouteId(getLastRouteID(db));
			
			// These two checks leave only 7 or 22 as the stored state: 4 becomes 7, 7 stays 7, and
			// any other value, for example 1, becomes 22. The order matters, because testing != 7
			// first would turn 4 into 22.
			if (route.getState() == 4)
				route.setState(7);
					
			if (route.getState() != 7)
				route.setState(22);
					
			// The header goes in first, then the children. Every child row carries
			// route.getRouteId(), which must already be final at this point.
			putRouteHeader(db, route);
			putRouteAttributes(db, route);
			putRouteObjects(db, route);
			putRoutePoints(db, route);
			// Records the id in the NewRouteID option if it is lower than the stored one, so later
			// new routes are numbered below it.
			setLastRouteID(db, route);

			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			e.printStackTrace();
			Logger.error("RouteMapper", "error in put() method", e);
			throw e;
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Inserts one DS_RoutePoints row per point through a single compiled statement that is reused
	 * via clearBindings, and inserts each point's attributes right after its row. The State column
	 * of every point row holds the route's state.
	 */
	private void putRoutePoints(SQLiteDatabase db, Route route) {		
		final String pointsQueryString = "INSERT INTO DS_RoutePoints " +
				"(RouteId, PointId, Fid, Start, Duration, Type, ServiceId, PDA, State) " +
				"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";

		SQLiteStatement pointsQuery = db.compileStatement(pointsQueryString);
		// Points still at id -1 are numbered downward from the lowest point id. With ids -1, -3,
		// -1 the start value is -3, so the first point becomes -4, the second keeps -3 and the
		// third becomes -5; the new ids are set on the point objects themselves.
		int pointId = getLastRoutePointID(route);

		Iterator<RoutePoint> i = route.getPoints().iterator();
		while (i.hasNext()) {
			RoutePoint point = i.next();
			if (point.id() == -1)
				point.setId(--pointId);

			pointsQuery.bindLong(1, route.getRouteId());
			pointsQuery.bindLong(2, point.id());
			pointsQuery.bindLong(3, point.getClient().id());
			pointsQuery.bindLong(4, point.getStart());
			pointsQuery.bindLong(5, point.getDuration());
			pointsQuery.bindLong(6, point.getType());
			pointsQuery.bindLong(7, point.getServiceId());
			pointsQuery.bindLong(8, point.isPdaCreated() ? 1 : 0);
			pointsQuery.bindLong(9, route.getState());

			pointsQuery.execute();
			pointsQuery.clearBindings();
			
			// This must follow the id assignment above, because attribute rows are keyed by
			// point.id().
			putRoutePointAttributes(db, point, route.getRouteId());
		}
		pointsQuery.close();
	}
	
	/**
	 * Writes each attribute entry of the point as a row keyed by route id and point id;
	 * AttrValueID is taken from the value's id().
	 */
	private void putRoutePointAttributes(SQLiteDatabase db, RoutePoint point, int routeId) {
		final String pointsAttributesQueryString = "INSERT INTO " +
				"DS_RoutePointsAttributes (RouteId, PointId, AttrID, RecordID, AttrValueID, AttrText) " +
				"VALUES (?, ?, ?, ?, ?, ?)";

		SQLiteStatement pointsAttributesQuery = db.compileStatement(pointsAttributesQueryString);

		Iterator<Map.Entry<AttributeKey, AttributeValue>> i = point.attributes().iterator();
		while (i.hasNext()) {
			Map.Entry<AttributeKey, AttributeValue> entry = i.next();
			AttributeKey k = entry.getKey();
			AttributeValue v = entry.getValue();

			pointsAttributesQuery.bindLong(1, routeId);
			pointsAttributesQuery.bindLong(2, point.id());
			pointsAttributesQuery.bindLong(3, k.getAttrId());
			pointsAttributesQuery.bindLong(4, k.getId());
			pointsAttributesQuery.bindLong(5, v.id());
			pointsAttributesQuery.bindString(6, v.getText());

			pointsAttributesQuery.execute();
			pointsAttributesQuery.clearBindings();
		}
		pointsAttributesQuery.close();
	}	
	
	/**
	 * Writes one DS_RouteObjects row per linked entity with its dictionary id and id. get() later
	 * matches these rows on dictionary 2 and the agent id to find a route.
	 */
	private void putRouteObjects(SQLiteDatabase db, Route route) {
		String objectsQueryString = "INSERT INTO DS_RouteObjects " +
			"(RouteID, DictID, Id) " +
			"VALUES (?, ?, ?)";

		SQLiteStatement objectsQuery = db.compileStatement(objectsQueryString);

		Iterator<Entity> i = route.getObjects().iterator();
		while (i.hasNext()) {
			Entity e = i.next();
			objectsQuery.bindLong(1, route.getRouteId());
			objectsQuery.bindLong(2, e.getDictionaryId());
			objectsQuery.bindLong(3, e.id());

			objectsQuery.execute();
			objectsQuery.clearBindings();
		}
		objectsQuery.close();
	}
	
	/**
	 * Route-level attributes go to DS_RouteAttributes, and here AttrValueID is taken from the
	 * value's getInteger() rather than id().
	 */
	private void putRouteAttributes(SQLiteDatabase db, Route route) {
		String attributesQueryString = "INSERT INTO " +
			"DS_RouteAttributes (RouteID, AttrID, RecordID, AttrValueID, AttrText) " +
			"VALUES (?, ?, ?, ?, ?)";

		SQLiteStatement attributesQuery = db.compileStatement(attributesQueryString);

		Iterator<Map.Entry<AttributeKey, AttributeValue>> i = route.getAttributes().iterator();
		while (i.hasNext()) {
			Map.Entry<AttributeKey, AttributeValue> entry = i.next();
			AttributeKey k = entry.getKey();
			AttributeValue v = entry.getValue();

			attributesQuery.bindLong(1, route.getRouteId());
			attributesQuery.bindLong(2, k.getAttrId());
			attributesQuery.bindLong(3, k.getId());
			attributesQuery.bindLong(4, v.getInteger());
			attributesQuery.bindString(5, v.getText());

			attributesQuery.execute();
			attributesQuery.clearBindings();
		}
		attributesQuery.close();
	}
	
	/**
	 * The argument order after the database must match the column list, with RouteID first and
	 * State last.
	 */
	private void putRouteHeader(SQLiteDatabase db, Route route) {
		String headersQuery = "INSERT INTO DS_RouteHeaders " +
			"(RouteID, Name, Comment, ExID, RouteNumber, Type, RouteDate, State) " +
			"VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
		
		DbHelper.execSQL(db, headersQuery, route.getRouteId(),
				route.getName(),
				route.getComment(),
				route.getExID(),
				route.getNumber(),
				route.getType(),
				route.getDate(),
				route.getState());

	}
		
	/**
	 * Clears the header and all four child tables for the route's current id; when that id is -1,
	 * the rows stored under -1 are the ones removed.
	 */
	private void deleteRoute(SQLiteDatabase db, Route route) {
		DbHelper.execSQL(db,
				"DELETE FROM DS_RouteHeaders WHERE RouteID = ?",
				route.getRouteId());
		
		DbHelper.execSQL(db,
				"DELETE FROM DS_RouteAttributes WHERE RouteID = ?",
				route.getRouteId());
		
		DbHelper.execSQL(db,
				"DELETE FROM DS_RouteObjects WHERE RouteID = ?",
				route.getRouteId());
		
		DbHelper.execSQL(db,
				"DELETE FROM DS_RoutePoints WHERE RouteID = ?",
				route.getRouteId());

		DbHelper.execSQL(db,
				"DELETE FROM DS_RoutePointsAttributes WHERE RouteID = ?",
				route.getRouteId());
	}
	
	/**
	 * Builds a route from its id. The header is read first, and the children only when a header
	 * row exists, so a missing header gives null. An SQLiteException is printed and swallowed; if
	 * it happens while the children are read, the partly filled route is still returned.
	 */
	private Route createRoute(SQLiteDatabase db, int routeId) {
		Route route = null; 
		try {
			String[] sqlParams = new String[] { Integer.toString(routeId) };
			route = createRouteHeader(db, sqlParams);
			if (route != null) {
				createRouteAttributes(db, sqlParams, route);
				createRouteObjects(db, sqlParams, route);
				createRoutePoints(db, sqlParams, route);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		return route;
	}	

	/**
	 * Reads the route's points ordered by start and then client name. Because of the INNER JOIN
	 * with DS_Faces, a point whose Fid has no DS_Faces row is not loaded. The client comes from
	 * PersistentFacade, and the constructor takes the State column first, then PointId, client,
	 * Start, Duration, Type, ServiceId, and PDA as a flag that is true for any value above 0.
	 */
	private void createRoutePoints(SQLiteDatabase db, String[] sqlParams, Route route) {
		Cursor pointsQuery = db.rawQuery(
			"SELECT " +
			" DS_RoutePoints.PointId, " +
			" DS_RoutePoints.Fid, " +
			" DS_RoutePoints.Start, " +
			" DS_RoutePoints.Duration, " +
			" DS_RoutePoints.Type, " +
			" DS_RoutePoints.ServiceId, " +
			" DS_RoutePoints.PDA, " +
			" DS_RoutePoints.State " +
			
			"FROM DS_RoutePoints INNER JOIN " +
			"DS_Faces ON DS_Faces.fID = DS_RoutePoints.Fid " +
			"WHERE  DS_RoutePoints.RouteID = ? " +
			
			"ORDER BY DS_RoutePoints.Start, DS_Faces.fName",
			sqlParams);

		while (pointsQuery.moveToNext()) {
			Person client = PersistentFacade.getInstance().get(Person.class, pointsQuery.getInt(1));

			RoutePoint point = new RoutePoint(pointsQuery.getInt(7), 
					pointsQuery.getInt(0), 
					client, 
					pointsQuery.getInt(2), 
					pointsQuery.getInt(3), 
					pointsQuery.getInt(4),
					pointsQuery.getInt(5),
					pointsQuery.getInt(6) > 0);
			
			// Attributes are attached before the point is put into the route's point set.
			createRoutePointsAttributes(db, route, point);
			
			route.getPoints().set(point);
		}
		pointsQuery.close();
	}

	/**
	 * Loads attributes by the route's id and the point's id. The INNER JOIN with DS_Attributes
	 * drops any row whose AttrID has no DS_Attributes entry.
	 */
	private void createRoutePointsAttributes(SQLiteDatabase db, Route route, RoutePoint point) {
		Cursor pointsAttributesQuery = DbHelper.query(db,
				"SELECT " +
				" DS_RoutePointsAttributes.AttrID, " +
				" DS_RoutePointsAttributes.RecordID, " +
				" DS_RoutePointsAttributes.AttrValueID, " +
				" DS_RoutePointsAttributes.AttrText " +

				"FROM DS_RoutePointsAttributes " +
				"INNER JOIN DS_Attributes ON DS_RoutePointsAttributes.AttrID = DS_Attributes.AttrID " +
				"WHERE DS_RoutePointsAttributes.RouteId = ? " +
				"AND DS_RoutePointsAttributes.PointId = ?",
				route.getRouteId(), point.id());

		while (pointsAttributesQuery.moveToNext()) {
			AttributeKey k = new AttributeKey(pointsAttributesQuery.getInt(0),
					pointsAttributesQuery.getInt(1));

			AttributeValue v = new AttributeValue(pointsAttributesQuery.getInt(2),
					pointsAttributesQuery.getString(3));

			point.attributes().setValue(k, v);
		}
		pointsAttributesQuery.close();		
	}	

	/**
	 * Rebuilds the linked entities from DictID and Id, in the order the query returns them.
	 */
	private void createRouteObjects(SQLiteDatabase db, String[] sqlParams,	Route route) {
		Cursor objectsQuery = db.rawQuery(
				"SELECT " +
				" DS_RouteObjects.DictID, " +
				" DS_RouteObjects.Id " +
				
				"FROM DS_RouteObjects " +
				"WHERE  DS_RouteObjects.RouteID = ?",
				sqlParams);

		while (objectsQuery.moveToNext()) {
			route.getObjects().add(new Entity(objectsQuery.getInt(0),
					objectsQuery.getInt(1)));
		}
		objectsQuery.close();
	}

	/**
	 * Works the same way as point attributes: AttrID and RecordID form the key, AttrValueID and
	 * AttrText form the value, and only AttrIDs present in DS_Attributes are kept.
	 */
	private void createRouteAttributes(SQLiteDatabase db, String[] sqlParams,	Route route) {
		Cursor attributesQuery = db.rawQuery(
				"SELECT " +
				" DS_RouteAttributes.AttrID, " +
				" DS_RouteAttributes.RecordID, " +
				" DS_RouteAttributes.AttrValueID, " +
				" DS_RouteAttributes.AttrText " +
				
				"FROM DS_RouteAttributes " +
				"INNER JOIN DS_Attributes ON DS_Attributes.AttrID = DS_RouteAttributes.AttrID " +
				"WHERE DS_RouteAttributes.RouteID = ?",
				sqlParams);
	
		while (attributesQuery.moveToNext()) {
			AttributeKey k = new AttributeKey(attributesQuery.getInt(0),
					attributesQuery.getInt(1));

			AttributeValue v = new AttributeValue(attributesQuery.getInt(2),
					attributesQuery.getString(3));

			route.getAttributes().setValue(k, v);
		}
		attributesQuery.close();
	}

	/**
	 * Returns null when no header row exists. The SELECT column order matches the Route
	 * constructor, with State first and RouteDate read as a double and turned into a date by
	 * DateUtil.from.
	 */
	private Route createRouteHeader(SQLiteDatabase db, String[] sqlParams) {
		Cursor headerQuery = db.rawQuery(
				"SELECT State, RouteID, Name, Comment, ExID, RouteNumber, Type, RouteDate " +
				"FROM DS_RouteHeaders " +
				"WHERE RouteID = ?",
				sqlParams);

		Route route = null;
		if (headerQuery.moveToFirst()) {
			route = new Route(headerQuery.getInt(0),
					headerQuery.getInt(1),
					headerQuery.getString(2),
					headerQuery.getString(3),
					headerQuery.getString(4),
					headerQuery.getString(5),
					headerQuery.getInt(6),
					DateUtil.from(headerQuery.getDouble(7)));
			
			headerQuery.close();
		} else
			headerQuery.close();
		
		return route;
	}	
	
	/**
	 * Example: with point ids 5 and 7 the result stays -1, so the first new point becomes -2.
	 */
	private int getLastRoutePointID(Route route) {
		// наименьший идентификатор точек маршрута, но не больше -1
		int minNumber = -1;

		Iterator<RoutePoint> interactions = route.getPoints().iterator();
		while (interactions.hasNext()) {
			RoutePoint i = interactions.next();
			if (i.id() < minNumber) {
				minNumber = i.id();
			}
		}
		
		return minNumber;
	}	
	
	/**
	 * Picks an id one below both the lowest stored RouteID and the NewRouteID option, and never
	 * above -2. Example: a table minimum of -5 with option -3 gives -6. A table minimum of 10 with
	 * option -1 first gives 9, which the option check lowers to -2.
	 */
	private int getLastRouteID(SQLiteDatabase db) {		
		int minId = -1;
		Cursor cursor = null;
		try {
			final String query = "SELECT MIN(RouteID) FROM DS_RouteHeaders";
			cursor = db.rawQuery(query, null);
			if (cursor.moveToFirst())
				minId = cursor.getInt(0);
		} finally {
			if (cursor != null)
				cursor.close();
		}

		// новый идентификатор меньше всех существующих и сохраненного в настройках, не больше -2
		final int minSettingID = Options.get("NewRouteID", new OptionValue(-1)).getIteger();
		
		minId -= 1;
		if (minId >= minSettingID)
			minId = minSettingID - 1;
		if (minId >= -1)
			minId = -2;

		return minId;
	}
	
	/**
	 * Keeps NewRouteID at the lowest id handed out, so a later getLastRouteID stays below it even
	 * after that route's rows have been deleted.
	 */
	private void setLastRouteID(SQLiteDatabase db, Route newRoute) {
		
		final int min = Options.get("NewRouteID", new OptionValue(-1)).getIteger();
		if (min > newRoute.getRouteId())
			Options.set("NewRouteID", new OptionValue(newRoute.getRouteId()));
	}

	@Override
	public ArrayList<Route> get(SQLiteDatabase db, DbOperation operation) {
		return null;
	}

	@Override
	public void clearCache() {
	}

	@Override
	public void setListener(IMapperListener<Route> l) {
	}
}
