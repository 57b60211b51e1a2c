/*
 * Removes data older than a cutoff day from the local SQLite database, as an AsyncTask that takes
 * the database as its parameter. The constructor fixes the cutoff from the static period, so
 * setPeriod must run before an instance is created. doInBackground first saves the per-agent id
 * counters in DS_IDs. It then runs each delete step inside one transaction, publishing progress 0
 * to 10, and records the cutoff under the "Last Clean" option so the same cutoff is not cleaned
 * twice. Most steps select records by the state values 5, 14 and 15 and also remove their
 * dependent rows.
 */
package ru.pelraro.android.optimum.logic;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import java.util.Date;

import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.db.Null;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.sync.common.SyncLogsPersistent;

public class HistoryCleaner extends AsyncTask<SQLiteDatabase, Integer, Boolean> {
    /**
     * Retention length in days, shared by all instances; it is read only when a cleaner is
     * constructed, so changing it later does not affect existing tasks.
     */
    private static int period; // days

    public static void setPeriod(int days) {
        period = days;
    }

    private static final String TAG = "HistoryCleaner";

    /**
     * Cutoff day at midnight: rows dated before it are candidates for removal, and the same value
     * is stored as the last clean date.
     */
    private final Date _date;
    /**
     * Agent id bound as MasterFID when the id counters are read.
     */
    private final int _agentId;

    public HistoryCleaner(Date now, int agent) {
        // dateOnly drops the time before subtracting, so every cleaner built on the same day with
        // the same period gets the same cutoff, which the "Last Clean" comparison relies on. With
        // period 30 the cutoff is midnight thirty days before today; with period 0 it is today's
        // midnight.
        _date = DateUtil.addDays(DateUtil.dateOnly(now), -period);
        _agentId = agent;
    }

    /**
     * Removes orders dated before the cutoff whose state is 5, 14 or 15 and none of whose
     * attachments is in another state. An order also needs either a shipping date after tomorrow
     * or a shipping end date before the cutoff. Its items, object attributes, document attributes
     * and item details go with it.
     */
    private void deleteDocuments(SQLiteDatabase db) {
        Logger.info(TAG, "Remove documents");

        Cursor c = null;
        try {
            c = DbHelper.query(db,
                    "SELECT   DS_Orders.orID, "
                            + "         DS_Orders.MasterFID,"
                            + "         DS_DocAttachments.FileName"
                            + " FROM DS_Orders"
                            + "      LEFT JOIN DS_DocAttachments "
                            + "            ON DS_Orders.orID = DS_DocAttachments.DocID "
                            + "           AND DS_Orders.masterFID = DS_DocAttachments.masterFID "
                            + "WHERE DS_Orders.orDate < ? "
                            + "  AND (DS_Orders.orShippingDate > ? "
                            + "       OR DS_Orders.orShippingDateEnd < ?) "
                            + "  AND DS_Orders.fState IN (?,?,?) "
                            + "  AND NOT EXISTS (SELECT 1 FROM DS_DocAttachments a WHERE a.DocID = DS_Orders.orID AND a.masterFID = DS_Orders.masterFID AND a.State NOT IN (?,?,?)) ",
                    _date, DateUtil.addDays(DateUtil.nowDate(), 1), _date,
                    5, 14, 15,
                    5, 14, 15);

            // The left join gives one row per attachment, or one row with a null file name when
            // there are none, so an order with several attachments is visited several times; the
            // repeated row deletes then find nothing left.
            if (c.moveToFirst()) {
                do {
                    // Composite key of order id and MasterFID, bound in that order to every delete
                    // below.
                    Object[] pkDoc = new Object[2];
                    pkDoc[0] = c.getInt(0);
                    pkDoc[1] = c.getInt(1);

                    DbHelper.execSQL(db,
                            "DELETE FROM DS_Orders WHERE orID = ? AND masterFID = ?", pkDoc);
                    DbHelper.execSQL(db,
                            "DELETE FROM DS_Orders_Items WHERE orID = ? AND masterFID = ?", pkDoc);
                    DbHelper.execSQL(db,
                            "DELETE FROM DS_Orders_Objects_Attributes WHERE orID = ? AND masterFID = ?", pkDoc);
                    DbHelper.execSQL(db,
                            "DELETE FROM DS_DocsAttributes WHERE DocID = ? AND masterFID = ?", pkDoc);
                    DbHelper.execSQL(db,
                            "DELETE FROM DS_Orders_Items_Details WHERE orID = ?" +
                                    "AND MasterFID = ?", pkDoc);

                    boolean attachmentDeleted = false;
                    if (!c.isNull(2)) {
                        attachmentDeleted = FileUtils.deleteFileIfExists(c.getString(2));
                    }

                    // Attachment rows stay unless deleteFileIfExists reports true, and when it
                    // does, every attachment row of the order is removed, not only the one for
                    // this file.
                    if (attachmentDeleted) {
                        DbHelper.execSQL(db,
                                "DELETE FROM DS_DocAttachments WHERE DocID = ? AND MasterFID = ?", pkDoc);
                    }
                } while (c.moveToNext());
            }

            // getCount counts cursor rows, so an order is counted once per attachment.
            Logger.info(TAG, "%d documents removed", c.getCount());
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Removes events that ended before the cutoff with state 5, 14 or 15, along with their
     * attributes, and removes their file rows when the file could be deleted. Events with no file
     * rows pass through the IS NULL test on the joined state.
     */
    private void deleteEvents(SQLiteDatabase db) {
        Logger.info(TAG, "Remove events");

        Cursor c = null;
        try {
            c = DbHelper.query(db,
                    "SELECT DS_Events.evID, DS_Events.AuthorID, DS_EventsFiles.FileName "
                            + "  FROM DS_Events LEFT JOIN DS_EventsFiles "
                            +
                            "    ON DS_Events.evID = DS_EventsFiles.EventID AND (DS_EventsFiles.masterFID = DS_Events.AuthorID OR DS_Events.MasterFID = DS_EventsFiles.MasterFID)"
                            + "  WHERE DS_Events.evEndDate < ? "
                            + "  AND DS_Events.State IN (?, ?, ?)"
                            + "  AND (DS_EventsFiles.State IN (?, ?, ?) OR DS_EventsFiles.State IS NULL) "
                            + "ORDER BY DS_Events.evID DESC ",
                    _date,
                    5, 14, 15,
                    5, 14, 15);

            if (c.moveToFirst()) {
                do {
                    // The second key part is AuthorID, which is also bound as MasterFID when file
                    // rows are deleted.
                    Object[] pkEvent = new Object[2];
                    pkEvent[0] = c.getInt(0);
                    pkEvent[1] = c.getInt(1);

                    DbHelper.execSQL(db,
                            "DELETE FROM DS_EventsAttributes WHERE EvID = ? AND AuthorID = ?", pkEvent);

                    boolean attachmentDeleted = false;
                    if (!c.isNull(2)) {
                        attachmentDeleted = FileUtils.deleteFileIfExists(c.getString(2));
                    }

                    if (attachmentDeleted) {
                        DbHelper.execSQL(db,
                                "DELETE FROM DS_EventsFiles WHERE EventID = ? AND MasterFID = ?", pkEvent);
                    }

                    // The event row itself goes last, after its attributes and files.
                    DbHelper.execSQL(db,
                            "DELETE FROM DS_Events WHERE EvID = ? AND AuthorID = ?", pkEvent);
                } while (c.moveToNext());
            }

            Logger.info(TAG, "%d events removed", c.getCount());
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Removes routes dated before the cutoff whose header state is 5, 14 or 15 and that have no
     * point with a non-null state outside those values. Headers, attributes, objects, points and
     * point attributes are removed with them.
     */
    private void deleteRoutes(SQLiteDatabase db) {
        Logger.info(TAG, "Remove routes");

        Cursor c = null;
        try {
            // Arguments bind by position: three states for the join, three for the header filter,
            // three for the subquery, then the cutoff for RouteDate; reordering the SQL needs the
            // same reordering here.
            c = DbHelper.query(db,
                    "SELECT DISTINCT headers.RouteID " +
                            "FROM DS_RouteHeaders AS headers " +
                            "LEFT JOIN DS_RoutePoints AS points ON headers.RouteID = points.RouteID " +
                            "AND ( points.State IN (?, ?, ?) OR points.State IS NULL ) " +
                            "WHERE headers.State IN (?, ?, ?) AND headers.RouteID NOT IN " +
                            "( " +
                            "SELECT DISTINCT RouteID " +
                            "FROM DS_RoutePoints AS p " +
                            "WHERE p.State NOT IN (?, ?, ?) " +
                            "AND p.State IS NOT NULL " +
                            ") " +
                            "AND headers.RouteDate < ? ",

                    5,
                    14,
                    15,
                    5,
                    14,
                    15,
                    5,
                    14,
                    15,
                    _date
            );

            if (c.moveToFirst())
                do {
                    // DISTINCT makes each route appear once even when it has many points.
                    int routeId = c.getInt(0);
                    DbHelper.execSQL(db,
                            "DELETE FROM DS_RouteHeaders WHERE RouteId = ?", routeId);
                    DbHelper.execSQL(db,
                            "DELETE FROM DS_RouteAttributes WHERE RouteId = ?", routeId);
                    DbHelper.execSQL(db,
                            "DELETE FROM DS_RouteObjects WHERE RouteId = ?", routeId);
                    DbHelper.execSQL(db,
                            "DELETE FROM DS_RoutePoints WHERE RouteId = ?", routeId);
                    DbHelper.execSQL(db,
                            "DELETE FROM DS_RoutePointsAttributes WHERE RouteId = ?", routeId);
                }
                while (c.moveToNext());

            Logger.info(TAG, "%d routes removed", c.getCount());
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Removes targets that ended before the cutoff, skipping those whose end date equals Null.Time
     * and those with bit 32 of Flags set, plus their objects, results and details.
     */
    private void deleteTargets(SQLiteDatabase db) {
        Logger.info(TAG, "Remove targets");

        Cursor c = null;
        try {
            c = DbHelper.query(db,
                    "SELECT TargetID " +
                            "FROM DS_Targets " +
                            "WHERE DateEnd < ? " +
                            "AND DateEnd <> ? " +
                            "AND Flags&32 = 0 ",
                    _date, Null.Time
            );

            if (c.moveToFirst())
                do {
                    int targetId = c.getInt(0);
                    DbHelper.execSQL(db,
                            "DELETE FROM DS_Targets WHERE TargetID = ?", targetId);
                    DbHelper.execSQL(db,
                            "DELETE FROM DS_TargetsObjects where TargetID = ?", targetId);
                    DbHelper.execSQL(db,
                            "DELETE FROM DS_TargetsResults where TargetID = ?", targetId);
                    DbHelper.execSQL(db,
                            "DELETE FROM DS_TargetsDetails where TargetID = ?", targetId);
                }
                while (c.moveToNext());

            Logger.info(TAG, "%d targets removed", c.getCount());
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Removes sales rules whose end date is before the cutoff and is not Null.Time, when their
     * usage rows are in state 5, 14 or 15 or there are none. The rule's objects and conditions go
     * with it, but only usage rows in those states are deleted.
     */
    private void deleteSalesRules(SQLiteDatabase db) {

        Cursor c = null;
        try {
            c = DbHelper.query(db,
                    "SELECT DS_SalesRules.ID " +
                            "FROM DS_SalesRules LEFT JOIN ds_salesrulesused ON DS_SalesRules.ID = ds_salesrulesused.srID " +
                            "WHERE ds_salesrules.EndDate < ? " +
                            "AND ds_salesrules.EndDate <> ? " +
                            "AND (ds_salesrulesused.fState IN (?, ?, ?) OR ds_salesrulesused.fState IS NULL) ",
                    _date, Null.Time,
                    5,
                    14, 15
            );

            if (c.moveToFirst())
                do {
                    // A rule with several usage rows appears once per row; later passes delete
                    // nothing new.
                    int itemId = c.getInt(0);
                    DbHelper.execSQL(db, "DELETE FROM DS_SalesRules where ID = ?", itemId);
                    DbHelper.execSQL(db, "DELETE FROM ds_salesrulesobjects where ruleid = ?", itemId);
                    DbHelper.execSQL(db, "DELETE FROM ds_salesrulesconditions where ruleid = ?", itemId);
                    DbHelper.execSQL(db, "DELETE FROM ds_salesrulesused where fstate in (?, ?, ?) and srid = ?",
                            5,
                            14, 15, itemId
                    );
                }
                while (c.moveToNext());

            Logger.info(TAG, "%d sales rules removed", c.getCount());
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Deletes DS_FACES records of fType 1 with fActiveFlag below 1 that no order references
     * through fID2; this step ignores the cutoff. Running it after deleteDocuments lets clients
     * whose orders were just removed qualify in the same pass.
     */
    private void deleteClients(SQLiteDatabase db) {
        DbHelper.execSQL(
                db,
                "DELETE FROM DS_FACES "
                        + "WHERE fID IN (SELECT DS_FACES.fID "
                        + "FROM DS_FACES LEFT JOIN DS_ORDERS "
                        + "ON DS_ORDERS.fID2 == DS_FACES.fID "
                        + "WHERE DS_ORDERS.orID IS NULL AND DS_FACES.fActiveFlag < 1 AND DS_FACES.fType = 1)"
        );
    }

    /**
     * Drops action log rows dated before the cutoff in state 5, 14 or 15.
     */
    private void deleteActionsLog(SQLiteDatabase db) {
        DbHelper.execSQL(
                db,
                "DELETE FROM DS_ActionLog WHERE LogDate < ? AND State IN (?, ?, ?)",
                _date,
                5,
                14, 15
        );
    }

    /**
     * Same rule for visits, using vDate and vState.
     */
    private void deleteVisits(SQLiteDatabase db) {
        DbHelper.execSQL(
                db,
                "DELETE FROM DS_merPointsVisits WHERE vDate < ? AND vState IN (?, ?, ?)",
                _date,
                5,
                14, 15
        );
    }

    /**
     * Returns the id stored in DS_IDs for the counter type, or defaultValue when no row exists;
     * only the first row is read.
     */
    private int existingIdForType(SQLiteDatabase db, int type, int defaultValue) {
        int id = defaultValue;

        Cursor c = null;
        try {
            c = DbHelper.query(db, "SELECT id FROM DS_IDs WHERE type = ?", type);

            if (c.moveToFirst()) {
                id = c.getInt(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return id;
    }

    /**
     * Merges a stored counter with the current extreme from query, which must take the agent id as
     * its single parameter. For messages the smaller value wins; other types keep the larger.
     * Example: stored document counter 120 and max(orId) 135 give 135; stored message counter -4
     * and min(ID) -7 give -7.
     */
    private void updateIdTableRecord(SQLiteDatabase db, String query, int type, int defaultValue) {
        Cursor c = null;
        try {
            int id = existingIdForType(db, type, defaultValue);
            c = DbHelper.query(db, query, _agentId);

            if (c.moveToFirst()) {
                // An aggregate over no rows gives null, leaving the stored or default value in
                // place.
                if (!c.isNull(0)) {
                    int tmp = c.getInt(0);
                    if (type == NumberType.MESSAGE) {
                        id = Math.min(id, tmp);
                    } else {
                        id = Math.max(id, tmp);
                    }
                }
            }

            // REPLACE inserts or overwrites the row for this type, binding type and id by column
            // position.
            DbHelper.execSQL(db, "REPLACE INTO DS_IDs VALUES(?, ?)", type, id);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Runs before any deletion so the highest document and event ids are recorded while those rows
     * still exist. The message counter defaults to Invalid.INDEX (-1) when nothing is stored.
     */
    private void updateIdsTable(SQLiteDatabase db) {
        updateIdTableRecord(db, "SELECT max(orId) from DS_Orders WHERE MasterFID = ?",
                NumberType.DOCUMENT, 0);

        updateIdTableRecord(db, "SELECT min(ID) from DS_Messages WHERE ID < 0 AND MasterFID = ?",
                NumberType.MESSAGE, Invalid.INDEX);

        updateIdTableRecord(db, "SELECT MAX(evId) from DS_Events WHERE MasterFID = ?",
                NumberType.EVENT, 0);
    }

    @Override
    protected Boolean doInBackground(SQLiteDatabase... params) {

        // Only the first database argument is used.
        SQLiteDatabase db = params[0];

        try {
            // Runs at most once per cutoff day: if the stored last clean date already equals the
            // cutoff, the task does nothing and still returns true.
            if (!Options.get("Last Clean").date().equals(_date)) {
                Logger.info(TAG, "Remove the old data before %s", ToString.dateTime(_date));

                // All steps share one transaction, so an SQLiteException in any step leaves none
                // of the changes made through db committed.
                db.beginTransaction();
                // Progress values 0 to 10 mark which step is starting.
                publishProgress(0);
                updateIdsTable(db);

                publishProgress(1);
                deleteDocuments(db);

                publishProgress(2);
                deleteEvents(db);

                publishProgress(3);
                deleteRoutes(db);

                publishProgress(4);
                deleteVisits(db);

                publishProgress(5);
                deleteActionsLog(db);

                publishProgress(6);
                deleteClients(db);

                publishProgress(7);
                OptimumApplication.app().gpsCoordsData().deleteOldGPSTracks(_date);

                publishProgress(8);
                deleteSalesRules(db);

                publishProgress(9);
                deleteTargets(db);

                publishProgress(10);
                SyncLogsPersistent.getInstance().cleanup(_date);

                // Recording the cutoff before marking success ties it to the same pass; this line
                // is reached only when every step has finished.
                Options.set("Last Clean", DateUtil.dbDate(_date));
                db.setTransactionSuccessful();

                Logger.info(TAG, "Removing old data complete");
            }
            // True both when cleanup ran and when it was skipped.
            return true;
        } catch (SQLiteException e) {
            Logger.warn(TAG, "Removing old data interrupt", e);
        } finally {
            // endTransaction commits if setTransactionSuccessful was called and rolls back
            // otherwise; the check avoids calling it when no transaction was started, as on the
            // skipped path.
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }

        // Reached only after an SQLiteException; other exceptions propagate after the rollback.
        return false;
    }
}
