/*
 * Removes data older than per-agent retention periods from the main, GPS and sync-log SQLite
 * databases, and deletes old photo files from storage. The constructor turns the server date and
 * agent attributes into several cut-off dates. removeOldData then runs a fixed sequence of steps,
 * each through cleaning, which opens a transaction on the main database, broadcasts a localized
 * progress message and invokes the step. An exception in one step is logged, and its transaction
 * ends without being marked successful, so the later steps still run. The own-data cut-off is
 * saved as an option, and a later run with the same cut-off returns at once.
 */
package ru.pelraro.android.optimum.core.sync.cleaner;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.util.Date;

import ru.pelraro.android.optimum.common.Invalid;
import ru.pelraro.android.optimum.common.options.OptionValue;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.util.FileUtils2;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.prefs.DatabaseController;
import ru.pelraro.android.optimum.logic.prefs.PathManager;
import ru.pelraro.android.optimum.sync.log.Logger;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Cleaning of old data from database.
 */
public class HistoryCleaner {
    /**
     * Raw GPS, accelerometer and Log rows are kept for this fixed number of days whatever the
     * agent attributes say; with the server date on day 10, _dateRaw becomes day 7.
     */
    private static final int RAW_DAYS = 3;
    private static final String TAG = "HistoryCleaner";
    /**
     * Option key that stores the own-data cut-off (_date) of the last run; removeOldData compares
     * it with the current _date.
     */
    private static final String LAST_CLEAN_DATE = "Last Clean";
    /**
     * Keys of the DS_IDs rows maintained by updateIdsTable; the event key used depends on the
     * database version.
     */
    private static final int TYPE_DOCUMENT = 1;
    private static final int TYPE_MESSAGE = 2;
    private static final int TYPE_EVENT = 3;
    private static final int TYPE_EVENT_NEW = 7;

    /**
     * Server date without time.
     */
    private Date _serverDate;
    /**
     * Cut-off date for own data.
     */
    private Date _date;
    /**
     * Cut-off date for documents of other agents.
     */
    private Date _dateAnother;
    /**
     * Cut-off date for events.
     */
    private Date _dateEvents;
    /**
     * Cut-off date for raw GPS data.
     */
    private Date _dateRaw;
    /**
     * Cut-off date for photos.
     */
    private Date _datePhotos;
    /**
     * Mask of all used DB.
     */
    private int _allDBMask;
    /**
     * ID of the current agent.
     */
    private int _agentId;
    /**
     * Version of db.
     */
    private int _dbVersion;

    /**
     * Used for progress strings, local broadcasts and the CleanerUtils calls.
     */
    private Context _context;

    /**
     * Agent id passed to the constructor; only deleteOldPhotos reads it, while the document steps
     * use _agentId from Persons.
     */
    private int agentId;

    /**
     * Each period except the own-data one is read with the own period passed as the second
     * argument. All cut-offs are counted back from the server date, not the device clock.
     */
    public HistoryCleaner(Context context, Date serverDate, int dbVersion, int agentId) {
        _context = context;
        this.agentId = agentId;

        int period = Persons.getAgentAttributeInteger(Attributes.ID.OFID_DAYS_TO_STORE_DATA);
        int periodAnother = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_KEEP_ANOTHERS_DOCUMENTS, period);
        int periodEvent = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_KEEP_EVENTS, period);
        int periodPhoto = Persons.getAgentAttributeInteger(16000148, period);
        Logger.info(TAG, "Period own's document: %d. Period another's documents: %d. Period events: %d", period, periodAnother, periodEvent);

        // The time is stripped first, so every cut-off lands on the start of a day; with server
        // day 40 and period 30, _date is day 10.
        _serverDate = DateUtils.dateOnly(serverDate);
        _date = DateUtils.addDays(_serverDate, -period);
        _dateAnother = DateUtils.addDays(_serverDate, -periodAnother);
        _dateEvents = DateUtils.addDays(_serverDate, -periodEvent);
        _dateRaw = DateUtils.addDays(_serverDate, -RAW_DAYS);
        _allDBMask = DatabaseController.getAllDatabasesMask();
        // Photos use the smaller of the photo and own periods; with an own period of 30 and a
        // photo period of 10, the photo cut-off is 10 days back.
        _datePhotos = DateUtils.addDays(_serverDate, -Math.min(periodPhoto, period));
        _agentId = Persons.getAgentId();
        _dbVersion = dbVersion;
    }

    /**
     * The steps run in the listed order. updateIdsTable comes first, while the orders, messages
     * and events that set the extreme ids still exist.
     */
    public void removeOldData(SQLiteDatabase db, SQLiteDatabase gpsDatabase, SQLiteDatabase logsDatabase) {
        long startTime = SystemClock.elapsedRealtime();

        Date lastCleaning = Options.getInstance().get(LAST_CLEAN_DATE).date();
        // Equality with the saved date means a pass has already finished for this same cut-off
        // day, so nothing is repeated until the server date moves on.
        if (lastCleaning != null && lastCleaning.equals(_date)) {
            Logger.info(TAG, "The History Cleaner doesn't need to start");
            return;
        }
        Logger.info(TAG, "Start History Cleaner");
        cleaning(db, R.string.update_documents_numeration, () -> updateIdsTable(db));
        cleaning(db, R.string.clean_documents, () -> deleteDocuments(db));
        cleaning(db, R.string.clean_events, () -> deleteEvents(db));
        cleaning(db, R.string.clean_routes, () -> deleteRoutes(db));
        cleaning(db, R.string.clean_visits, () -> deleteVisits(db));
        cleaning(db, R.string.clean_old_photo, () -> deleteOldPhotos(db));
        cleaning(db, R.string.clean_logs, () -> deleteActionsLog(db));
        cleaning(db, R.string.clean_clients, () -> deleteClients(db));
        cleaning(db, R.string.clean_gps_tracks, () -> deleteGpsTracks(db, gpsDatabase));
        // Databases below version 175 remove whole expired sales rules with their child rows;
        // newer ones only prune DS_DiscountUsed.
        cleaning(db, R.string.clean_sales_rules, () -> {
            if(_dbVersion < 175) {
                deleteSalesRules(db);
            } else {
                deleteDiscountUsed(db);
            }
        });
        cleaning(db, R.string.clean_targets, () -> deleteTargets(db));
        cleaning(db, R.string.clean_messages, () -> deleteMessages(db));
        cleaning(db, R.string.clean_schedule, () -> deleteSchedule(db));
        // The transaction that cleaning opens belongs to db, so deletes run on logsDatabase here
        // (and on gpsDatabase above) are not inside it.
        cleaning(db, R.string.clean_sync_logs, () -> deleteSyncLogs(logsDatabase));
        cleaning(db, R.string.clean_script_used, () -> deleteScriptUsed(db));

        // cleaning catches exceptions, so the date is saved even if a step failed, and that step
        // is not retried until the cut-off changes.
        Options.getInstance().set(LAST_CLEAN_DATE, new OptionValue(DateUtils.dbDate(_date)));

        long endTime = SystemClock.elapsedRealtime();
        Logger.info(TAG, "Removing old data complete (took %d ms)", endTime - startTime);
    }

    /**
     * Each step gets its own transaction. If the step throws, setTransactionSuccessful is skipped,
     * and endTransaction rolls back only that step's changes on db. The inTransaction check covers
     * a failure in beginTransaction itself.
     */
    private void cleaning(final SQLiteDatabase db, final int messageId, final FunctionNoResult cleaning) {
        try {
            db.beginTransaction();
            publishProgress(messageId);
            cleaning.invoke();

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.warn(TAG, "Removing old data interrupt", e);
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            } else {
                Logger.info(TAG,"finished without transaction");
            }
        }
    }

    /**
     * Collects the orders to remove (with their attachment file names) into TEMP_Orders_2Del,
     * first the agent's own and then other agents'. It fills the table before
     * CleanerUtils.cleanDocumentsTables runs and drops it afterwards.
     */
    private void deleteDocuments(SQLiteDatabase db) {
        Logger.info(TAG, "Removing documents...");
        // Dropping first keeps CREATE from failing on a table left behind by an interrupted run.
        DbHelper.execSQL(db, "DROP TABLE IF EXISTS TEMP_Orders_2Del");
        DbHelper.execSQL(db, "CREATE TABLE TEMP_Orders_2Del (orID INTEGER, MasterFID INTEGER, FileName TEXT)");
        prepareRemoveDocumentsOwn(db);
        DbOperation own = new DbOperation("SELECT COUNT(*) FROM TEMP_Orders_2Del");
        int ownCount = PersistentFacade.getInstance().getSingle(Integer.class, own);
        Logger.info(TAG, "%d own documents will be removed", ownCount);
        prepareRemoveDocumentsAnother(db);
        DbOperation all = new DbOperation("SELECT COUNT(*) FROM TEMP_Orders_2Del");
        int allCount = PersistentFacade.getInstance().getSingle(Integer.class, all);
        // The second count includes the own rows, so the difference is the other agents' rows; for
        // example own 12 and all 20 logs 8. The counts are joined rows, one per attachment.
        Logger.info(TAG, "%d another's documents will be removed", allCount - ownCount);

        CleanerUtils.cleanDocumentsTables(_context, db);

        // These run after cleanDocumentsTables, so the GUID checks see DS_DocAttachments as that
        // call left it.
        DbHelper.execSQL(db,
                "DELETE FROM DS_OSE_Correction " +
                "WHERE GUID NOT IN " +
                    "(SELECT GUID FROM DS_DocAttachments)");

        DbHelper.execSQL(db,
                "DELETE FROM DS_OSE_Correction_Duplicates " +
                "WHERE GUID NOT IN " +
                    "(SELECT GUID FROM DS_DocAttachments)");

        DbHelper.execSQL(db,
                "DELETE FROM DS_OSE_Realogram " +
                "WHERE GUID NOT IN " +
                    "(SELECT GUID FROM DS_DocAttachments)");

        DbHelper.execSQL(db, "DROP TABLE TEMP_Orders_2Del");

        Logger.info(TAG, "Removing documents completed");
    }

    /**
     * Selects own orders (MasterFID equal to the agent) dated before _date, whose shipping date is
     * after tomorrow or whose shipping end is before _date, and whose state is 5, 14 or 15. An
     * order qualifies only if none of its attachments has another state. The LEFT JOIN yields one
     * row per attachment, or one row with a NULL FileName when the order has none.
     */
    private void prepareRemoveDocumentsOwn(SQLiteDatabase db) {
        int masterFid = _agentId;
        // If not authorized - nothing to do
        if (masterFid == -1) return;
        String insertString = "INSERT INTO TEMP_Orders_2Del " +
                                "(Orid, Masterfid,FileName) " +
                                "" +
                                " SELECT DS_Orders.orID, DS_Orders.MasterFID, DS_DocAttachments.FileName " +
                                " FROM DS_Orders " +
                                " LEFT JOIN DS_DocAttachments ON DS_Orders.orID = DS_DocAttachments.DocID AND DS_Orders.masterFID = DS_DocAttachments.masterFID " +
                                " WHERE DS_Orders.masterFid = ? AND DS_Orders.orDate < ? AND " +
                                        "(DS_Orders.orShippingDate > ? " +
                                        "OR DS_Orders.orShippingDateEnd < ?) " +
                                " AND DS_Orders.fState IN (?, ?, ?) " +
                                "  AND NOT EXISTS (SELECT 1 FROM DS_DocAttachments a WHERE a.DocID = DS_Orders.orID AND a.masterFID = DS_Orders.masterFID AND a.State NOT IN (?, ?, ?)) ";

        // Binding order: agent, order-date cut-off, the tomorrow bound for the shipping start, the
        // shipping-end cut-off, three order states, then the same three attachment states.
        DbHelper.execSQL(db, insertString,
                masterFid, _date, DateUtils.addDays(DateUtils.nowDate(), 1), _date, 5, 14, 15, 5, 14, 15); //delete all orders from the previous period;
    }

    /**
     * Same filter as the own-order query, but for orders of other agents and using _dateAnother.
     * It also keeps any such order that one of the agent's own orders references through
     * MasterDocMasterFID and MasterOrderId.
     */
    private void prepareRemoveDocumentsAnother(SQLiteDatabase db) {
        int masterFid = _agentId;
        if (masterFid == -1) return;
        String insertString = "INSERT INTO TEMP_Orders_2Del (Orid, Masterfid,FileName) " +
                "" +
                " SELECT orders.orID, orders.MasterFID, attachments.FileName " +
                " FROM DS_Orders as orders " +
                " LEFT JOIN DS_DocAttachments As attachments ON orders.orID = attachments.DocID AND orders.masterFID = attachments.masterFID " +
                " WHERE orders.masterFid <> ? AND orders.orDate < ? AND (orders.orShippingDate > ? OR " +
                        "orders.orShippingDateEnd < ?) " +
                " AND orders.fState IN (?, ?, ?) " +
                " AND NOT EXISTS (SELECT 1 FROM DS_DocAttachments a WHERE a.DocID = orders.orID AND a.masterFID = orders.masterFID AND a.State NOT IN (?, ?, ?)) " +
                " AND NOT exists (" +
                "     SELECT 1 FROM DS_Orders WHERE " +
                "     DS_Orders.masterFid = ? " +
                "     AND DS_Orders.MasterDocMasterFID = orders.MasterFID " +
                "     AND DS_Orders.MasterOrderId = orders.orID " +
                ")";

        DbHelper.execSQL(db, insertString,
                masterFid, _dateAnother, DateUtils.addDays(DateUtils.nowDate(), 1), _dateAnother, 5, 14, 15, 5, 14, 15, _agentId); //delete all orders from the previous period;
    }

    /**
     * Events use their own cut-off, _dateEvents. The count logged is whatever
     * CleanerUtils.cleanEvents returns.
     */
    private void deleteEvents(SQLiteDatabase db) {
        Logger.info(TAG, "Remove events");
        int count = CleanerUtils.cleanEvents(_context, db, _dateEvents);
        Logger.info(TAG, "%d events removed", count);
    }

    private void deleteRoutes(SQLiteDatabase db) {
        Logger.info(TAG, "Remove routes");
        int count = CleanerUtils.cleanRoutes(db, _date);
        Logger.info(TAG, "%d routes removed", count);
    }

    /**
     * Targets whose end date is before _date are removed along with their objects, results and
     * details. Targets with the Invalid.Time end date, or with bit 32 set in Flags, are kept.
     */
    private void deleteTargets(SQLiteDatabase db) {
        Logger.info(TAG, "Remove targets");
        Cursor c = null;
        try {
            c = DbHelper.query(db,
                    "SELECT TargetID FROM DS_Targets WHERE DateEnd < ? AND DateEnd <> ? AND Flags&32 = 0 ",
                    _date, Invalid.Time);
            if (c.moveToFirst()) {
                do {
                    int id = c.getInt(0);
                    DbHelper.execSQL(db, "DELETE FROM DS_Targets WHERE TargetID = ?", id);
                    DbHelper.execSQL(db, "DELETE FROM DS_TargetsObjects where TargetID = ?", id);
                    DbHelper.execSQL(db, "DELETE FROM DS_TargetsResults where TargetID = ?", id);
                    DbHelper.execSQL(db, "DELETE FROM DS_TargetsDetails where TargetID = ?", id);
                } while (c.moveToNext());
            }
            Logger.info(TAG, "%d targets removed", c.getCount());
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * The LEFT JOIN lets rules that were never used (NULL fState) qualify, along with rules used
     * in states 5, 14 and 15. A rule appears once per usage row. Usage rows are deleted only in
     * those three states.
     */
    private void deleteSalesRules(SQLiteDatabase db) {
        Logger.info(TAG, "Remove sale rules");
        Cursor c = null;
        try {
            String ids = "SELECT DS_SalesRules.ID " +
                         "FROM DS_SalesRules " +
                         "LEFT JOIN ds_salesrulesused ON DS_SalesRules.ID = ds_salesrulesused.srID " +
                         "WHERE ds_salesrules.EndDate < ? " +
                         "AND ds_salesrules.EndDate <> ? " +
                         "AND (ds_salesrulesused.fState IN (?, ?, ?) " +
                         "OR ds_salesrulesused.fState IS NULL) ";

            c = DbHelper.query(db, ids,
                    _date, Invalid.Time, 5, 14, 15);
            if (c.moveToFirst()) {
                do {
                    int id = c.getInt(0);
                    DbHelper.execSQL(db, "DELETE FROM DS_SalesRules WHERE ID = ?", id);
                    DbHelper.execSQL(db, "DELETE FROM ds_salesrulesobjects where ruleid = ?", id);
                    DbHelper.execSQL(db, "DELETE FROM ds_salesrulesconditions where ruleid = ?", id);
                    DbHelper.execSQL(db, "DELETE FROM ds_salesrulesused where fstate in (?, ?, ?) and srid = ?", 5, 14, 15, id);
                    DbHelper.execSQL(db, "DELETE FROM DS_SalesRules_Server WHERE srID = ?", id);
                } while (c.moveToNext());
            }
            Logger.info(TAG, "%d sales rules removed", c.getCount());
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private void deleteMessages(SQLiteDatabase db) {
        Logger.info(TAG, "Remove messages");
        int expiredCount = CleanerUtils.cleanMessages(db, _date);
        Logger.info(TAG, "%d expired messages removed", expiredCount);
    }

    /**
     * The LEFT JOIN combined with orID IS NULL keeps only faces that no order references through
     * fID2. Among those, only fType 1 rows with fActiveFlag below 1 are deleted.
     */
    private void deleteClients(SQLiteDatabase db) {
        String sql = "DELETE FROM DS_FACES WHERE fID IN " +
                     "(SELECT DS_FACES.fID " +
                     "FROM DS_FACES " +
                     "LEFT JOIN DS_ORDERS ON DS_ORDERS.fID2 == DS_FACES.fID " +
                     "WHERE DS_ORDERS.orID IS NULL AND DS_FACES.fActiveFlag < 1 AND DS_FACES.fType = 1)";
        DbHelper.execSQL(db, sql);
    }

    /**
     * Only entries dated before _date and in states 5, 14 or 15 are removed; entries in other
     * states remain.
     */
    private void deleteActionsLog(SQLiteDatabase db) {
        String sql = "DELETE FROM DS_ActionLog " +
                     "WHERE LogDate < ? " +
                     "AND State IN (?, ?, ?)";
        DbHelper.execSQL(db, sql, _date, 5, 14, 15);
    }

    private void deleteVisits(SQLiteDatabase db) {
        String sql = "DELETE FROM DS_merPointsVisits " +
                     "WHERE vDate < ? AND vState IN (?, ?, ?)";
        DbHelper.execSQL(db, sql, _date, 5, 14, 15);
    }

    /**
     * A compiled statement is used so that executeUpdateDelete can return the row count that
     * deleteWrapper logs.
     */
    private void deleteSchedule(SQLiteDatabase db) {
        deleteWrapper("DS_Schedule", () -> createStatement(db, "DELETE FROM DS_Schedule WHERE scheduleDate < ?", _date).executeUpdateDelete());
    }

    //Remove log from DS_SyncResults, DS_SyncSession, DS_SyncLogs
    private void deleteSyncLogs(SQLiteDatabase db){
        // createStatement binds this flag as 1 or 0 for the "0=?" test. With false, 0=0 holds and
        // every old row goes whatever its RecordState. With true, only rows with RecordState 5 are
        // deleted.
        boolean isAdmin = Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_NEED_SEND_SYNC_LOGS, false);

        // Results are removed unless they belong to a session started on or after _date, so
        // results whose session is missing are removed too.
        String resultSQL = "DELETE FROM DS_SyncResults " +
                           "WHERE sid NOT IN (SELECT id FROM DS_SyncSession WHERE StartDate >= ?) " +
                           "AND (RecordState = ? or 0=?)";
        deleteWrapper("DS_SyncResults", () -> createStatement(db, resultSQL, _date, 5, isAdmin).executeUpdateDelete());

        // Logs are matched only by session, without the RecordState or flag test.
        String logSQL = "DELETE FROM DS_SyncLogs WHERE sid NOT IN (" +
                        "SELECT id FROM DS_SyncSession WHERE StartDate >= ?) ";
        deleteWrapper("DS_SyncLogs", () -> createStatement(db, logSQL, _date).executeUpdateDelete());

        String sessionSQL = "DELETE FROM DS_SyncSession WHERE StartDate < ? AND (RecordState = ? or 0=?)";
        deleteWrapper("DS_SyncSession", () -> createStatement(db, sessionSQL, _date, 5, isAdmin).executeUpdateDelete());

    }

    /**
     * Returns the id stored in DS_IDs for the type, or currentId unchanged when no row exists.
     */
    private int existingIdForType(SQLiteDatabase db, int type, int currentId) {
        Cursor cursor = null;
        try {
            cursor = DbHelper.query(db, "SELECT id FROM DS_IDs WHERE type = ?", type);
            if (cursor.moveToFirst()) {
                currentId = (cursor.getInt(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return currentId;
    }

    /**
     * Merges the stored id with the id computed from current data. Messages take the minimum and
     * the other types take the maximum. For example, stored 120 and max orId 150 give 150; stored
     * -3 and min message -7 give -7. A NULL result (no matching rows) keeps the stored or default
     * value. REPLACE then creates or overwrites the row.
     */
    private void updateIdTableRecord(SQLiteDatabase db, String newIdQuery, int type, int defaultId) {
        int currentId, calculatedId;
        Cursor c = null;
        try {
            currentId = existingIdForType(db, type, defaultId);
            c = DbHelper.query(db, newIdQuery, _agentId);
            if (c.moveToFirst() && !c.isNull(0)) {
                calculatedId = c.getInt(0);
                currentId = type == TYPE_MESSAGE ? Math.min(currentId, calculatedId) : Math.max(currentId, calculatedId);
            }

            DbHelper.execSQL(db, "REPLACE INTO DS_IDs VALUES(?, ?)", type, currentId);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Defaults are 0 for documents and events and -1 for messages. Databases above version 191
     * keep the event id under key 7 instead of 3.
     */
    private void updateIdsTable(SQLiteDatabase db) {
        // calculating new MAX ORID
        String newIdQuery = "SELECT max(orId) from DS_Orders WHERE MasterFID = ?";
        updateIdTableRecord(db, newIdQuery, TYPE_DOCUMENT, 0);

        // calculating the new MIN message ID (smallest negative number)
        newIdQuery = "SELECT min(ID) from DS_Messages WHERE ID < 0 AND MasterFID = ?";
        updateIdTableRecord(db, newIdQuery, TYPE_MESSAGE, -1);

        //calculate the new MAX event ID, used in event and event_new:
        newIdQuery = "SELECT MAX(evId) from DS_Events WHERE MasterFID = ?";
        updateIdTableRecord(db, newIdQuery, _dbVersion > 191 ? TYPE_EVENT_NEW : TYPE_EVENT, 0);

    }

    /**
     * Broadcasts the localized text under "key_message" with the action "intent_message", through
     * LocalBroadcastManager, so the broadcast stays inside the app.
     */
    private void publishProgress(int messageId) {
        Intent intent = new Intent("intent_message");
        intent.putExtra("key_message", _context.getString(messageId));
        LocalBroadcastManager.getInstance(_context).sendBroadcast(intent);
    }

    /**
     * GPS points older than _date are deleted only if none of the bits in _allDBMask are set in
     * State, at most 50000 rows per run.
     */
    private void deleteGpsTracks(SQLiteDatabase db, SQLiteDatabase gpsDatabase) {
        Logger.info(TAG, "Remove gps");
        DbHelper.execSQL(gpsDatabase,
            "DELETE FROM DS_MerPointsGPS " +
            "WHERE rowid IN " +
                "(SELECT rowid FROM DS_MerPointsGPS WHERE pDate < ? " +
                    "AND (State & ?) = 0 " +
                "LIMIT 50000)",
            _date,
            _allDBMask);

        // Each raw table takes the largest Time among at most 50000 rows older than _dateRaw and
        // deletes the rows strictly below it. Time is compared with epoch milliseconds. When no
        // row is old enough, MAX is NULL and the comparison deletes nothing.
        DbHelper.execSQL(gpsDatabase,
            "DELETE FROM RawGPS " +
            "WHERE Time < (SELECT MAX(Time) FROM (SELECT Time FROM RawGPS WHERE Time < ? LIMIT ?))",
                _dateRaw.getTime(), 50000);
        DbHelper.execSQL(gpsDatabase,
            "DELETE FROM RawACC " +
            "WHERE Time < (SELECT MAX(Time) FROM (SELECT Time FROM RawACC WHERE Time < ? LIMIT ?))",
                _dateRaw.getTime(), 50000);
        DbHelper.execSQL(gpsDatabase,
            "DELETE FROM Log " +
            "WHERE Time < (SELECT MAX(Time) FROM (SELECT Time FROM Log WHERE Time < ? LIMIT ?))",
                _dateRaw.getTime(), 50000);
    }

    /**
     * Deletes usage rows dated before the server date. A script is spared when attribute 1383 in
     * dictionary 5 has text other than '0'; a missing attribute counts as '0'. When attribute
     * 16000171 has a linked value, the row must also be older than the server date minus that
     * value's SystemFlag.
     */
    private void deleteScriptUsed(SQLiteDatabase db) {
        deleteWrapper("DS_Script_Used", () -> {
            String sql = "DELETE FROM DS_Script_Used WHERE ROWID IN (" +
                    "SELECT u.ROWID FROM DS_Script_Used u " +
                    "LEFT JOIN DS_ObjectsAttributes oneTime ON oneTime.DictID = ? AND oneTime.ID = u.ScriptID AND oneTime.AttrID = ? " +
                    "LEFT JOIN DS_ObjectsAttributes oa ON oa.DictID = ? AND oa.ID = u.ScriptID AND oa.AttrID = ? " +
                    "LEFT JOIN DS_AttributesValues av ON av.AttrID = oa.AttrID AND av.AttrValueID = oa.AttrValueID " +
                    "WHERE ifnull(oneTime.AttrText, '0') = '0' AND u.DateUsed < ? AND (" +
                    "av.SystemFlag IS NULL OR u.DateUsed < ? - av.SystemFlag) " +
                    ")";
            return createStatement(db, sql, 5,
                    1383, 5,
                    16000171, _serverDate, _serverDate).executeUpdateDelete();
        });
    }

    /**
     * Works in three phases. First it deletes the files of attachments of own orders older than
     * _datePhotos, but leaves their rows. Next it deletes unreferenced files older than _date from
     * the panorama folder. Last it removes realogram rows whose GUID appears in neither attachment
     * table.
     */
    private void deleteOldPhotos(SQLiteDatabase db) {
        int masterFid = agentId;
        // If not authorized - nothing to do
        if (masterFid == -1) return;
        Logger.info(TAG,"Remove old photos with photo date < " + _datePhotos);
        String getOrders = " SELECT DS_DocAttachments.FileName " +
                            " FROM DS_Orders " +
                            " LEFT JOIN DS_DocAttachments ON DS_Orders.orID = DS_DocAttachments.DocID AND " +
                                     "DS_Orders.masterFID = DS_DocAttachments.masterFID " +
                            " WHERE DS_Orders.masterFid = ? AND DS_Orders.orDate < ? " +
                             " AND DS_Orders.fState IN (?, ?, ?) " +
                             "  AND (DS_DocAttachments.State IN (?, ?, ?, ?) OR DS_DocAttachments.State IS NULL) ";

         int count = 0;

        // Attachment states 5, 14, 15 and 8 qualify, as does NULL, which comes from orders without
        // attachments; those rows have a NULL FileName and are skipped below.
        Cursor cursor = DbHelper.query(db,
                getOrders, masterFid, _datePhotos, 5, 14, 15, 5, 14, 15, 8);

        try {
            if (cursor.moveToFirst()) {
                do {
                    if (!cursor.isNull(0)) {
                        String filename = cursor.getString(0);
                        if (FileUtils2.deleteFileIfExists(PathManager.getFullPath(filename))) {
                            count++;
                        }
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Logger.info(TAG, "%d photos removed", count);

        // The camera folder uses _date rather than _datePhotos, and a file is deleted only when no
        // DS_DocAttachments row holds its path converted by PathManager.getLocalPath.
        File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/OptimumPanorams/");
        if (directory.exists()) {
            Logger.info(TAG,"Remove old Camera photos that no exist more in DS_DocAttachments and with file date < " + _date);
            count = 0;
            File[] files = directory.listFiles();
            for (File file : files) {
                // lastModified and getTime are both epoch milliseconds, so a file modified before
                // the own-data cut-off day qualifies.
                if (!file.isDirectory() && file.lastModified() < _date.getTime()) {
                    DbOperation operation = new DbOperation("SELECT IFNULL(COUNT(*), 0) FROM DS_DocAttachments WHERE FileName = ?", PathManager.getLocalPath(file.getAbsolutePath()));
                    int attachCount = PersistentFacade.getInstance().getSingle(Integer.class, operation);
                    if (attachCount <= 0) {
                        if (file.delete()) {
                            count++;
                        }
                    }
                }
            }
            Logger.info(TAG, "%d photos removed from Camera directory", count);
        }

        String DS_OSE_Realogram = "DELETE FROM DS_OSE_Realogram " +
                "WHERE GUID NOT IN (SELECT DISTINCT GUID FROM DS_DocAttachments UNION SELECT DISTINCT GUID FROM temp_DS_DocAttachments )";
        DbHelper.execSQL(db, DS_OSE_Realogram);
    }

    /**
     * First removes usage rows whose rule no longer exists. Then it removes usage of rules that
     * are not active by the device date: rules that begin after tomorrow or ended before today.
     */
    private void deleteDiscountUsed(SQLiteDatabase db) {
        DbHelper.execSQL(db, "DELETE FROM DS_DiscountUsed WHERE SrID NOT IN (SELECT ID FROM DS_SalesRules)");

        String used = "DELETE FROM DS_DiscountUsed " +
                "WHERE SrID IN (SELECT id FROM  DS_SalesRules WHERE DS_SalesRules.BeginDate > ? OR DS_SalesRules.EndDate < ?)";
        DbHelper.execSQL(db, used, DateUtils.addDays(DateUtils.nowDate(), 1), DateUtils.nowDate());
        Logger.info(TAG, "DiscountUsed cleaned");
    }

    /**
     * Binds the parameters at 1-based positions by runtime type. Booleans become 1 or 0, integral
     * numbers become longs and floating numbers become doubles. Dates become the double that
     * DateUtils.to returns, any other object becomes its toString, and null binds SQL NULL.
     */
    private SQLiteStatement createStatement(SQLiteDatabase db, String sql, Object... params) {
        SQLiteStatement statement = db.compileStatement(sql);
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                Object value = params[i];
                int index = i + 1;
                if (value == null) {
                    statement.bindNull(index);
                } else if (value instanceof Boolean) {
                    statement.bindLong(index, ((boolean) value) ? 1 : 0);
                } else if (value instanceof Integer
                        || value instanceof Long
                        || value instanceof Short
                        || value instanceof Byte) {
                    statement.bindLong(index, ((Number) value).longValue());
                } else if (value instanceof Float
                        || value instanceof Double) {
                    statement.bindDouble(index, ((Number) value).doubleValue());
                } else if (value instanceof Date) {
                    statement.bindDouble(index, DateUtils.to(((Date) value)));
                } else {
                    statement.bindString(index, value.toString());
                }
            }
        }
        return statement;
    }

    /**
     * Logs the table name, runs the delete and logs the count it returns, which for the callers is
     * the row count from executeUpdateDelete.
     */
    private void deleteWrapper(String tableName, Function deleting) {
        Logger.info(TAG, "Removing from %s", tableName);
        int count = deleting.invoke();
        Logger.info(TAG, "%d entries removed from %s", count, tableName);
    }

    /**
     * Body of one cleaning step run inside cleaning's transaction.
     */
    private interface FunctionNoResult {
        void invoke();
    }

    /**
     * Delete action that reports how many rows it removed.
     */
    private interface Function {
        int invoke();
    }
}
