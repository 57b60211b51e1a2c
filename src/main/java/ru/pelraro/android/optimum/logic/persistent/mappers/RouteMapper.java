/*
 * Loads and saves a Route together with its rows in five tables: DS_RouteHeaders,
 * DS_RouteAttributes, DS_RouteObjects, DS_RoutePoints and DS_RoutePointsAttributes. Reading starts
 * in get, which finds a header by date and agent id; createRoute then builds the header and fills
 * in attributes, objects and points, with each point's own attributes. Writing in put runs in one
 * transaction: it deletes every row stored under the route id, then inserts the header,
 * attributes, objects and points again in that order. New routes and points get negative ids made
 * on the device. Route ids come from the smallest stored RouteID and the "NewRouteID" option, and
 * put lowers that option after each save.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import ru.pelraro.android.optimum.common.options.OptionValue;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.IDbMapper;
import ru.pelraro.android.optimum.database.persistent.IMapperListener;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Entity;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.RoutePoint;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.log.Logger;

/**
 * Of the IDbMapper methods, only get by id and put do real work here; clearCache and setListener
 * are empty and the DbOperation query returns null.
 */
public class RouteMapper implements IDbMapper<Route> {

    @Override
    public void clearCache() {
    }

    /**
     * Takes a Route.ID (date plus agent id). The join keeps a header only if its RouteDate falls
     * on the same day and the route has a DS_RouteObjects row with DictID 2 whose Id is the agent
     * id. Headers with State 8 are excluded. Returns null when no header matches or when a
     * SQLiteException is logged.
     */
    @Override
    @SuppressLint("DefaultLocale")
    public Route get(SQLiteDatabase db, Object id) {
        if (!(id instanceof Route.ID)) {
            Logger.warn("Routes", "Wrong parameter for RouteMapper. It's need to be Route.ID");
        }
        Route.ID routeId = (Route.ID) id;
        Route result = null;
        Cursor headerCursor = null;
        try {
            headerCursor = DbHelper.query(db,
                            // Get DS route header
                            "SELECT DS_RouteHeaders.RouteID, DS_RouteHeaders.State " +
                            "FROM DS_RouteHeaders " +
                            "INNER JOIN DS_RouteObjects ON DS_RouteObjects.RouteId = DS_RouteHeaders.RouteId AND date(DS_RouteHeaders.RouteDate) = date(?) AND " +
                            "DS_RouteObjects.DictID = ? AND DS_RouteObjects.ID = ? " +
                            "WHERE DS_RouteHeaders.State <> ? " +
                            "ORDER BY DS_RouteHeaders.RouteID ASC",
                            DateUtils.dateOnly(routeId.getDate()),
                            2,
                            routeId.getAgentId(),
                            8);

            // When several headers match, the ascending order makes the smallest RouteID win. With
            // negative device ids, that is the most recently generated one.
            if (headerCursor.moveToFirst()) {
                int routeIntId = headerCursor.getInt(0);
                int state = headerCursor.getInt(1);

                // Ids below -1 come from getLastRouteID, which never returns more than -2. Such an
                // id paired with State 5 is only logged, and the route is still loaded.
                if (routeIntId < -1 && state == 5) {
                    Logger.error("Routes", "Route has Id (%d) generated on device, but it was already send!!!", routeIntId);
                }

                // createRoute queries again by the numeric id, so header fields are read from
                // DS_RouteHeaders a second time.
                result = createRoute(db, routeIntId);
            }
        } catch (SQLiteException e) {
            Logger.error("Routes", "Could not get Route: ", e);
        } finally {
            if (headerCursor != null) {
                headerCursor.close();
            }
        }

        return result;
    }

    /**
     * If any insert throws, endTransaction runs without setTransactionSuccessful, so the delete is
     * rolled back too and the exception is rethrown after logging. The early returns also skip
     * setTransactionSuccessful, so nothing done before them is committed.
     */
    @Override
    @SuppressLint("DefaultLocale")
    public void put(SQLiteDatabase db, Route object, Object param) throws SQLiteException, IOException {
        try {
            db.beginTransaction();

            // Skip routes that belong to another agent
            if (!isMyOwn(db, object.getRouteId())) {
                Logger.warn("Routes", "Could not update Route(%d) associated with another Agent.", object.getRouteId());
                return;
            }

            // Only logs; the save goes on either way. isValid is false only for an id at or below
            // -1 whose stored header has State 5. The state tested here is the caller's, read
            // before the state mapping further down.
            if (object.getState() != 4 && !isValid(db, object.getRouteId())) {
                Logger.warn("Routes", "Going to update Route which was send, but it's ID still device-generated-id! Id is %d. But if server version is 167 its perfectly possible and ok ;)", object.getRouteId());
            }

            // Remove previous route representation
            deleteRoute(db, object);

            // A route id of -1 marks a route that was never saved. It is given the next free
            // negative id before anything is inserted.
            if (object.getRouteId() == -1) {
                object.setRouteId(getLastRouteID(db));

                // Do not save new created route if it's empty
                if (object.getPoints().getFullList().isEmpty()) {
                    // Nothing is written and NewRouteID is not advanced, so another new route may
                    // get the same id; the route keeps -1 and a later save asks for an id again.
                    object.setRouteId(-1);
                    return;
                }
            }

            // State mapping applied on every save: 4 becomes 7, 7 stays 7, and any other value
            // becomes 22. The mapped state is also left on the caller's Route object.
            if (object.getState() == 4) {
                object.setState(7);
            } else {
                if (object.getState() != 7) {
                    object.setState(22);
                }
            }

            // Insert current route representation to database
            putRouteHeader(db, object);
            // Attributes, objects and points are all keyed by the route id set above, so they must
            // be written after any new id is assigned.
            putRouteAttributes(db, object);
            putRouteObjects(db, object);
            // May give new points negative ids, which changes the RoutePoint objects inside the
            // caller's route.
            putRoutePoints(db, object);

            // Runs only after every insert has succeeded, so a failed save does not lower
            // NewRouteID.
            setLastRouteID(db, object);

            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Logger.error("RouteMapper", String.format("Could not put Route %d", object != null ? object.getRouteId() : -1), e);
            throw e;
        } finally {
            db.endTransaction();
        }

    }

    @Override
    public ArrayList<Route> get(SQLiteDatabase db, DbOperation operation) {
        // Callers get null here, not an empty list.
        return null;
    }

    @Override
    public void setListener(IMapperListener<Route> listener) {
    }

    /**
     * Only ids at or below -1 are checked; any other id, or an id with no header row, counts as
     * valid. Example: id -3 stored with State 5 gives false, and stored with State 7 gives true.
     */
    private boolean isValid(SQLiteDatabase db, int routeId) {
        boolean result = true;

        // Device-generated ids are not valid once the route has state 5
        if (routeId <= -1) {
            Cursor c = null;
            try {
                c = DbHelper.query(db,
                                // Get DS route header
                                "SELECT DS_RouteHeaders.State " +
                                "FROM DS_RouteHeaders " +
                                "WHERE DS_RouteHeaders.RouteID = ? " +
                                "LIMIT 1",
                                routeId);

                if (c.moveToFirst()) {
                    result = (c.getInt(0) != 5);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        return result;
    }

    /**
     * Reads the first DS_RouteObjects row with DictID 2 for the route and compares its Id with
     * Persons.getAgentId(). If no such row exists, as for a route not yet stored, the result stays
     * true and put goes ahead.
     */
    private boolean isMyOwn(SQLiteDatabase db, int routeId) {
        boolean isMyOwn = true;

        Cursor c = null;
        try {
            c = DbHelper.query(db,
                            "SELECT Id " +
                            "FROM DS_RouteObjects " +
                            "WHERE RouteID = ? AND DictID = ? " +
                            "LIMIT 1",
                            routeId,
                            2);

            if (c.moveToFirst()) {
                isMyOwn = (c.getInt(0) == Persons.getAgentId());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return isMyOwn;
    }

    /**
     * Points with id -1 get new ids counting down from the lowest point id below -1. Example: for
     * point ids 5, -4, -1, -1, getLastRoutePointID returns -4, so the two new points become -5 and
     * -6. If no id is below -1, they become -2 and -3.
     */
    private void putRoutePoints(SQLiteDatabase db, Route object) {
        SQLiteStatement routePointStmt = null;
        int invalidPointId = getLastRoutePointID(object);
        routePointStmt = db.compileStatement("INSERT INTO DS_RoutePoints " +
                                             "(RouteId, PointId, Fid, Start, Duration, Type, ServiceId, PDA, State) " +
                                             "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");

        for (RoutePoint routePoint : object.getPoints().getFullList()) {
            if (routePoint.id() == -1) {
                //generate new temp Id
                invalidPointId--;
                routePoint.setId(invalidPointId);
            }
            // Runs before the client id is bound, so the Fid column gets whatever id the client
            // holds after reloadRealFid.
            routePoint.getClient().reloadRealFid();
            routePointStmt.bindLong(1, object.getRouteId());
            routePointStmt.bindLong(2, routePoint.id());
            routePointStmt.bindLong(3, routePoint.getClient().id());
            routePointStmt.bindLong(4, routePoint.getStart());
            routePointStmt.bindLong(5, routePoint.getDuration());
            routePointStmt.bindLong(6, routePoint.getType());
            routePointStmt.bindLong(7, routePoint.getServiceId());
            routePointStmt.bindLong(8, (routePoint.isPdaCreated() ? 1l : 0l));
            routePointStmt.bindLong(9, routePoint.getState());
            routePointStmt.execute();
            // Clearing the bindings lets the one compiled statement be reused for the next point.
            routePointStmt.clearBindings();

            // Point attributes are written right after their point, keyed by route id and the
            // point's id, which may have just been assigned above.
            putRoutePointAttributes(db, routePoint, object.getRouteId());
        }

        if (routePointStmt != null) {
            routePointStmt.close();
        }
    }

    /**
     * Writes one row per attribute entry. AttrValueID here takes value.id(), while route-level
     * attributes bind value.getInteger().
     */
    private void putRoutePointAttributes(SQLiteDatabase db, RoutePoint routePoint, int routeId) {
        SQLiteStatement routePointAttrs = null;

        routePointAttrs = db.compileStatement("INSERT INTO DS_RoutePointsAttributes " +
                                              "(RouteId, PointId, AttrID, RecordID, AttrValueID, AttrText) " +
                                              "VALUES (?, ?, ?, ?, ?, ?)");

        for (Map.Entry<AttributeKey, AttributeValue> attr : routePoint.attributes()) {
            AttributeKey key = attr.getKey();
            AttributeValue value = attr.getValue();

            routePointAttrs.bindLong(1, routeId);
            routePointAttrs.bindLong(2, routePoint.id());
            routePointAttrs.bindLong(3, key.getAttrId());
            routePointAttrs.bindLong(4, key.getId());
            routePointAttrs.bindLong(5, value.id());
            routePointAttrs.bindString(6, value.getText());
            routePointAttrs.execute();
            routePointAttrs.clearBindings();
        }

        routePointAttrs.close();
    }

    /**
     * Writes every entity as a (RouteID, DictID, Id) row and counts those with DictID 2. A count
     * other than one is only logged, and the rows are still written. get and isMyOwn later look up
     * these DictID 2 rows.
     */
    private void putRouteObjects(SQLiteDatabase db, Route object) {
        SQLiteStatement routeObj = null;

        int countOfAgents = 0;

        routeObj = db.compileStatement("INSERT INTO DS_RouteObjects (RouteID, DictID, Id) VALUES (?, ?, ?)");

        for (Entity ent : object.getObjects()) {
            if (ent.getDictionaryId() == 2) {
                countOfAgents++;
            }

            routeObj.bindLong(1, object.getRouteId());
            routeObj.bindLong(2, ent.getDictionaryId());
            routeObj.bindLong(3, ent.id());
            routeObj.execute();
            routeObj.clearBindings();
        }

        routeObj.close();

        if (countOfAgents != 1) {
            Logger.warn("Routes", "Invalid Agent <-> Route + Date relations count. It have to be 1, but we've saved %d for Route %d", countOfAgents, object.getRouteId());
        }
    }

    /**
     * AttrValueID gets value.getInteger(); createRouteAttributes reads that column back as the
     * first AttributeValue constructor argument.
     */
    private void putRouteAttributes(SQLiteDatabase db, Route object) {
        SQLiteStatement routeAttrsStmt = null;
        routeAttrsStmt = db.compileStatement("INSERT INTO DS_RouteAttributes " +
                                             "(RouteID, AttrID, RecordID, AttrValueID, AttrText) " +
                                             "VALUES (?, ?, ?, ?, ?)");

        for (Map.Entry<AttributeKey, AttributeValue> attr : object.getAttributes()) {
            AttributeKey key = attr.getKey();
            AttributeValue value = attr.getValue();

            routeAttrsStmt.bindLong(1, object.getRouteId());
            routeAttrsStmt.bindLong(2, key.getAttrId());
            routeAttrsStmt.bindLong(3, key.getId());
            routeAttrsStmt.bindLong(4, value.getInteger());
            routeAttrsStmt.bindString(5, value.getText());
            routeAttrsStmt.execute();
            routeAttrsStmt.clearBindings();
        }

        if (routeAttrsStmt != null) {
            routeAttrsStmt.close();
        }
    }

    /**
     * RouteDate is stored through DateUtils.dateOnly. get compares it with date(), and
     * createRouteHeader reads it back as a double through DateUtils.from.
     */
    private void putRouteHeader(SQLiteDatabase db, Route object) {
        DbHelper.execSQL(db,
                        "INSERT INTO DS_RouteHeaders (RouteID, Name, Comment, ExID, RouteNumber, Type, RouteDate, State) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",

                        object.getRouteId(),
                        object.getName(),
                        object.getComment(),
                        object.getExID(),
                        object.getNumber(),
                        object.getType(),
                        DateUtils.dateOnly(object.getDate()),
                        object.getState());
    }

    /**
     * Clears all five tables under the route's current id so put can write the route from scratch.
     * Any points or attributes no longer in the object disappear with this.
     */
    private void deleteRoute(SQLiteDatabase db, Route object) {
        DbHelper.execSQL(db, "DELETE FROM DS_RouteHeaders WHERE RouteID = ?", object.getRouteId());
        DbHelper.execSQL(db, "DELETE FROM DS_RouteAttributes WHERE RouteID = ?", object.getRouteId());
        DbHelper.execSQL(db, "DELETE FROM DS_RouteObjects WHERE RouteID = ?", object.getRouteId());
        DbHelper.execSQL(db, "DELETE FROM DS_RoutePoints WHERE RouteID = ?", object.getRouteId());
        DbHelper.execSQL(db, "DELETE FROM DS_RoutePointsAttributes WHERE RouteID = ?", object.getRouteId());
    }

    /**
     * Create Route from database
     */
    private Route createRoute(SQLiteDatabase db, int routeIntId) {
        Route result = null;

        // A SQLiteException from any step is printed, and whatever was built so far is returned.
        // That may be a route whose attributes, objects or points are only partly loaded.
        try {
            // Target route ID
            final String[] routeIdArgs = new String[]{Integer.toString(routeIntId)};

            // Child rows are loaded only when the header row exists; otherwise null is returned.
            result = createRouteHeader(db, routeIdArgs);

            if (result != null) {
                createRouteAttributes(db, routeIdArgs, result);
                createRouteObjects(db, routeIdArgs, result);
                createRoutePoints(db, routeIdArgs, result);
            }

        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The inner join with DS_Faces drops any point whose Fid has no DS_Faces row. Points come
     * ordered by Start, then by face name. Each client is fetched through PersistentFacade, and a
     * point's attributes are loaded before the point is added to the route.
     */
    private void createRoutePoints(SQLiteDatabase db, String[] routeIdArgs, Route result) {
        Cursor routePointsCursor = DbHelper.query(db,
                                                  "SELECT " +
                                                  " DS_RoutePoints.PointId, " + //0
                                                  " DS_RoutePoints.Fid, " + //1
                                                  " DS_RoutePoints.Start, " + //2
                                                  " DS_RoutePoints.Duration, " + //3
                                                  " DS_RoutePoints.Type, " + //4
                                                  " DS_RoutePoints.ServiceId, " + //5
                                                  " DS_RoutePoints.PDA, " + //6
                                                  " DS_RoutePoints.State " + //7
                                                  "FROM DS_RoutePoints " +
                                                  "INNER JOIN DS_Faces ON DS_Faces.fID = DS_RoutePoints.Fid " +
                                                  "WHERE  DS_RoutePoints.RouteID = ? " +
                                                  "ORDER BY DS_RoutePoints.Start, DS_Faces.fName",
                                                  routeIdArgs[0]);
        RoutePoint rp;
        while (routePointsCursor.moveToNext()) {
            Person tp = PersistentFacade.getInstance().get(Person.class, routePointsCursor.getInt(1));

            rp = new RoutePoint(routePointsCursor.getInt(7), routePointsCursor.getInt(0), tp, routePointsCursor.getInt(2), // start
                                routePointsCursor.getInt(3), // duration
                                routePointsCursor.getInt(4), // type
                                routePointsCursor.getInt(5), // serviceId
                                routePointsCursor.getInt(6) > 0); // pda

            createRoutePointsAttributes(db, result, rp);

            result.getPoints().set(rp);
        }
        routePointsCursor.close();
    }

    /**
     * The inner join with DS_Attributes skips attribute rows whose AttrID has no DS_Attributes
     * entry. Rows are filtered by both route id and point id.
     */
    private void createRoutePointsAttributes(SQLiteDatabase db, Route result, RoutePoint rp) {
        Cursor rpAttrCursor = DbHelper.query(db,
                                             "SELECT " +
                                             " DS_RoutePointsAttributes.AttrID, " +
                                             " DS_RoutePointsAttributes.RecordID, " +
                                             " DS_RoutePointsAttributes.AttrValueID, " +
                                             " DS_RoutePointsAttributes.AttrText " +
                                             "FROM DS_RoutePointsAttributes " +
                                             "INNER JOIN DS_Attributes ON DS_RoutePointsAttributes.AttrID = DS_Attributes.AttrID " +
                                             "WHERE DS_RoutePointsAttributes.RouteId = ? AND DS_RoutePointsAttributes.PointId = ?",
                                             result.getRouteId(),
                                             rp.id());

        while (rpAttrCursor.moveToNext()) {
            AttributeKey key = new AttributeKey(rpAttrCursor.getInt(0), rpAttrCursor.getInt(1));
            AttributeValue value = new AttributeValue(rpAttrCursor.getInt(2), rpAttrCursor.getString(3));
            // Each row becomes a key of (AttrID, RecordID) and a value of (AttrValueID, AttrText).
            rp.attributes().setValue(key, value);
        }
        rpAttrCursor.close();
    }

    /**
     * Loads every (DictID, Id) pair for the route in table order, with no join or filtering by
     * dictionary.
     */
    private void createRouteObjects(SQLiteDatabase db, String[] routeIdArgs, Route result) {
        Cursor routeObjCursor;
        routeObjCursor = db.rawQuery("SELECT " +
                                     // dictId, id
                                     " DS_RouteObjects.DictID, " +
                                     " DS_RouteObjects.Id " +
                                     "FROM DS_RouteObjects " +
                                     "WHERE  DS_RouteObjects.RouteID = ?",
                                     routeIdArgs);

        while (routeObjCursor.moveToNext()) {
            result.getObjects().add(new Entity(routeObjCursor.getInt(0), routeObjCursor.getInt(1)));
        }
        routeObjCursor.close();
    }

    /**
     * As with point attributes, the join drops rows whose AttrID is not in DS_Attributes.
     */
    private void createRouteAttributes(SQLiteDatabase db, String[] routeIdArgs, Route result) {
        Cursor routeAttrCursor = db.rawQuery("SELECT " +
                                             " DS_RouteAttributes.AttrID, " +
                                             " DS_RouteAttributes.RecordID, " +
                                             " DS_RouteAttributes.AttrValueID, " +
                                             " DS_RouteAttributes.AttrText " +
                                             "FROM DS_RouteAttributes " +
                                             "INNER JOIN DS_Attributes ON DS_Attributes.AttrID = DS_RouteAttributes.AttrID " +
                                             "WHERE DS_RouteAttributes.RouteID = ?",
                                             routeIdArgs);

        while (routeAttrCursor.moveToNext()) {
            AttributeKey key = new AttributeKey(routeAttrCursor.getInt(0), routeAttrCursor.getInt(1));
            AttributeValue value = new AttributeValue(routeAttrCursor.getInt(2), routeAttrCursor.getString(3));
            result.getAttributes().setValue(key, value);
        }

        routeAttrCursor.close();
    }

    /**
     * Column positions in the SELECT match the Route constructor arguments. Returns null, with the
     * cursor closed, when no header row exists.
     */
    private Route createRouteHeader(SQLiteDatabase db, String[] routeIdArgs) {
        Route result;
        Cursor routeHeaderCursor = db.rawQuery("SELECT " +
                                               // rhState, rhId, rhName, rhComment, rhExId, rhNumber, rhType, rhDate
                                               "State, RouteID, Name, Comment, ExID, RouteNumber, Type, RouteDate " +
                                               "FROM DS_RouteHeaders " +
                                               "WHERE RouteID = ?",
                                               routeIdArgs);

        if (routeHeaderCursor.moveToFirst()) {
            // Route(state, intId, name, comment, exId, routeNumber, type, date)
            result = new Route(routeHeaderCursor.getInt(0), //state
                               routeHeaderCursor.getInt(1), //intId
                               routeHeaderCursor.getString(2), // name
                               routeHeaderCursor.getString(3), // comment
                               routeHeaderCursor.getString(4), // exId
                               routeHeaderCursor.getString(5), // number
                               routeHeaderCursor.getInt(6), // type
                               DateUtils.from(routeHeaderCursor.getDouble(7)) // date
            );
        } else {
            routeHeaderCursor.close();
            return null;
        }
        routeHeaderCursor.close();
        return result;
    }

    /**
     * Returns the smallest point id below -1, or -1 when there is none; putRoutePoints counts down
     * from this value.
     */
    private int getLastRoutePointID(Route object) {
        int id = -1;
        for (RoutePoint point : object.getPoints().getFullList()) {
            if (point.id() < id) {
                id = point.id();
            }
        }
        return id;
    }

    /**
     * Picks an id below both the smallest stored RouteID and the NewRouteID option, and never
     * above -2. Example: smallest stored id -5 and option -7 gives tmp -6, which is not below -7,
     * so the result is -8. Smallest stored id 10 and option -1 gives tmp 9, then -2.
     */
    private int getLastRouteID(SQLiteDatabase db) {
        Cursor c = null;
        int minRouteId;
        try {
            c = db.rawQuery("SELECT MIN(RouteID) " +
                            "FROM DS_RouteHeaders", null);
            if (c.moveToFirst()) {
                minRouteId = c.getInt(0);
            } else {
                minRouteId = -1;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // When the option has never been set, the default of -1 puts no limit beyond the -2 cap
        // below.
        int newRouteId = Options.getInstance().get("NewRouteID", new OptionValue(-1)).getInteger();

        int tmp = minRouteId - 1;
        if (tmp >= newRouteId) {
            tmp = newRouteId - 1;
        }

        // Keeps generated ids at -2 or lower, because put treats -1 as an unsaved route.
        if (tmp >= -1) {
            tmp = -2;
        }

        return tmp;
    }

    /**
     * Stores the route id only when it is lower than the current option. Example: with the option
     * at -5, route -8 stores -8, while route 12 leaves the option at -5.
     */
    private void setLastRouteID(SQLiteDatabase db, Route object) {
        int newRouteId = Options.getInstance().get("NewRouteID", new OptionValue(-1)).getInteger();
        if (newRouteId <= object.getRouteId()) {
            return;
        }

        Options.getInstance().set("NewRouteID", new OptionValue(object.getRouteId()));
    }

}
