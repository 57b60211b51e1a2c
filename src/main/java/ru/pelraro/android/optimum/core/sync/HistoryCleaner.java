/*
 * Deletes aged documents, events, routes, messages, logs, GPS data and attachment files from the
 * app's local databases, and keeps the per-type ID counters in DS_IDs up to date. The constructor
 * turns the server date and the agent's keep-period attributes into cutoff dates. removeOldData
 * then runs every cleaning step in a fixed order inside one transaction on the main database,
 * broadcasting a progress string before each step. The own-data cutoff of the last finished run is
 * saved in options, so repeated calls with the same cutoff do nothing. GPS and sync deletions run
 * on the separate handles passed in, and only db's transaction is begun here.
 */
package ru.pelraro.android.optimum.core.sync;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.Invalid;
import ru.pelraro.android.optimum.common.options.OptionValue;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.recognition.sync.RecognitionSyncHelper;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.prefs.DatabaseController;
import ru.pelraro.android.optimum.sync.log.Logger;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class HistoryCleaner  {

	/**
	 * Option key for the own-data cutoff of the last committed clean. removeOldData compares it
	 * with _date, so a clean runs at most once per cutoff day.
	 */
	private static final String LAST_CLEAN_DATE = "Last Clean";
	
	private static final int TYPE_DOCUMENT = 1;
	private static final int TYPE_MESSAGE = 2;
    private static final int TYPE_EVENT = 3;
    private static final int TYPE_EVENT_NEW = 7;

    /**
     * RawGPS, RawACC and Log rows in the track database are kept for this many days, whatever the
     * agent attributes say.
     */
    private static final int RAW_DAYS = 3;
	private int _agentId;
	/**
	 * Cutoffs derived in the constructor from _serverDate. Rows dated before the matching cutoff
	 * are candidates for deletion: own data, other agents' documents, events, raw track data and
	 * photo files.
	 */
	private Date _date;
	private Date _dateAnother;
    private Date _dateEvents;
    private Date _dateRaw;
    private Date _datePhotos;
	/**
	 * Bit mask from DatabaseController. A GPS point whose State shares any bit with it survives
	 * deleteGpsTracks.
	 */
	private int _allDBMask;
    /**
     * Server date cut to the day. It is the base of every cutoff and serves directly as "now" in
     * deleteScriptUsed.
     */
    private Date _serverDate;
    /**
     * Schema version. It decides between sales-rule and discount cleaning and which DS_IDs type
     * holds the event counter.
     */
    private int _dbVersion;

    private Context _context;
    private static final String TAG = "HistoryCleaner";

    /**
     * Set from the constructor argument and read only by deleteOldPhotos. Every other query
     * filters on _agentId, which comes from Persons.getAgentId().
     */
    private int agentId;

	public HistoryCleaner(Context context, Date serverDate, int dbVersion, int agentId) {
        _context = context;
        this.agentId = agentId;
        // Periods are counted in days. periodOwn is passed as the second argument to the other
        // three attribute lookups.
        final int periodOwn = Persons.getAgentAttributeInteger(Attributes.ID.OFID_DAYS_TO_STORE_DATA);
        final int periodAnother = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_KEEP_ANOTHERS_DOCUMENTS, periodOwn);
        final int periodEvents = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_KEEP_EVENTS, periodOwn);
        final int periodPhotos = Persons.getAgentAttributeInteger(16000148, periodOwn);

        Logger.info(TAG, "Period own's document: %d. Period another's documents: %d. " +
                            "Period events: %d",
                periodOwn, periodAnother, periodEvents);

		// Example: with periodOwn 30, periodAnother 10 and server day D, _date is D minus 30 days
		// and _dateAnother is D minus 10 days.
		_serverDate = DateUtils.dateOnly(serverDate);
		_date = DateUtils.addDays(_serverDate, -periodOwn);
		_dateAnother = DateUtils.addDays(_serverDate, -periodAnother);
        _dateEvents = DateUtils.addDays(_serverDate, -periodEvents);
        _dateRaw = DateUtils.addDays(_serverDate, -RAW_DAYS);
		_allDBMask = DatabaseController.getAllDatabasesMask();
        // The smaller period gives the later cutoff. With periodPhotos 7 and periodOwn 30, photos
        // older than 7 days go; a periodPhotos of 60 is limited to 30.
        _datePhotos = DateUtils.addDays(_serverDate, -Math.min(periodPhotos,periodOwn));
		_agentId = Persons.getAgentId();
        _dbVersion = dbVersion;
	}

	/**
	 * Returns false only when an SQLiteException is caught. It returns true both after a full
	 * clean and when the clean is skipped. Other exceptions propagate, but the finally block still
	 * ends the transaction.
	 */
	public boolean removeOldData(final SQLiteDatabase db, final SQLiteDatabase gpsDb, final SQLiteDatabase syncDb) {
	    boolean result = true;
        
        try {
			Date lastCleanDate = Options.getInstance().get(LAST_CLEAN_DATE).date();
			
			// Runs when no clean has been recorded yet or the recorded cutoff differs from the
			// current _date.
			if (lastCleanDate == null || !lastCleanDate.equals(_date)) {
	            Logger.info(TAG, "Start History Cleaner");
	            
				// updateIdsTable comes first so the ID counters take the maxima and minima while
				// the rows still exist. Run after the deletions, it would read smaller ranges, and
				// DS_IDs could fall behind ids that were already issued.
				db.beginTransaction();

                publishProgress(R.string.update_documents_numeration);
                updateIdsTable(db);
                publishProgress(R.string.clean_documents);
                deleteDocuments(db);
                publishProgress(R.string.clean_events);
                deleteEvents(db);
                publishProgress(R.string.clean_routes);
                deleteRoutes(db);
                publishProgress(R.string.clean_visits);
                deleteVisits(db);
                publishProgress(R.string.clean_old_photo);
                deleteOldPhotos(db);
                publishProgress(R.string.clean_logs);
                deleteActionsLog(db);
                publishProgress(R.string.clean_clients);
                deleteClients(db);
                publishProgress(R.string.clean_gps_tracks);
                deleteGpsTracks(db, gpsDb);
                publishProgress(R.string.clean_sales_rules);
                // Schemas before version 175 clean the sales-rule tables. Later schemas prune only
                // DS_DiscountUsed.
                if (_dbVersion < 175)
                    deleteSalesRules(db);
                else
                    deleteDiscountUsed(db);
                publishProgress(R.string.clean_targets);
                deleteTargets(db);
                publishProgress(R.string.clean_messages);
                deleteMessages(db);
                publishProgress(R.string.clean_schedule);
                deleteSchedule(db);
                publishProgress(R.string.clean_sync_logs);
                deleteSyncLogs(syncDb);
                publishProgress(R.string.clean_script_used);
                deleteScriptUsed(db);

				// Recording the cutoff makes later calls with the same _date skip the work. The
				// value is written before the transaction is marked successful.
				Options.getInstance().set(LAST_CLEAN_DATE, new OptionValue(DateUtils.dbDate(_date)));
			    
			    db.setTransactionSuccessful();
				Logger.info(TAG, "Removing old data complete");
			} else {
				Logger.info(TAG, "The History Cleaner doesn't need to start");
			}
        }
        catch(SQLiteException ex) {
            Logger.warn(TAG, "Removing old data interrupt", ex);
            result = false;
        }
        finally {
        	// Ending the transaction without setTransactionSuccessful rolls back every db deletion
        	// of this run. The skip branch never begins a transaction, which is why inTransaction
        	// is checked first.
        	if (db.inTransaction())
        		db.endTransaction();
        }
        
		return result;
	}

    /**
     * Own documents are removed before other agents' documents. The two OSE deletes then drop rows
     * whose GUID no longer appears in DS_DocAttachments, so rows tied to an attachment that was
     * kept stay.
     */
    private void deleteDocuments(final SQLiteDatabase db) {
        Logger.info(TAG, "Removing documents...");

        int ownCleanedCount = removeDocumentsOwn(db);
        Logger.info(TAG, "%d own documents removed", ownCleanedCount);
        
        int anotherCleanedCount = removeDocumentsAnother(db);
        Logger.info(TAG, "%d another's documents removed", anotherCleanedCount);

        DbHelper.execSQL(db, "DELETE FROM DS_OSE_Correction WHERE GUID NOT IN (SELECT GUID FROM DS_DocAttachments)");
        DbHelper.execSQL(db, "DELETE FROM DS_OSE_Realogram WHERE GUID NOT IN (SELECT GUID FROM DS_DocAttachments)");

	}

    /**
     * Returns 0 without querying when _agentId is -1. It selects own orders dated before _date,
     * whose shipping date is after tomorrow or whose shipping end is before _date, in state 5, 14
     * or 15, and with no attachment in any other state. The LEFT JOIN returns one row per
     * attachment, so deleteDocuments sees such an order once per file.
     */
    private int removeDocumentsOwn(final SQLiteDatabase db) {
        if (_agentId == -1)
    		return 0;

    	Cursor cursor = DbHelper.query(db,
                " SELECT DS_Orders.orID, DS_Orders.MasterFID, DS_DocAttachments.FileName " +
                " FROM DS_Orders " +
                " LEFT JOIN DS_DocAttachments ON DS_Orders.orID = DS_DocAttachments.DocID " +
                    "AND DS_Orders.masterFID = DS_DocAttachments.masterFID " +
                " WHERE DS_Orders.masterFid = ? AND DS_Orders.orDate < ? " +
                    "AND (DS_Orders.orShippingDate > ? OR DS_Orders.orShippingDateEnd < ?)" +
                " AND DS_Orders.fState IN (?, ?, ?) " +
                "  AND NOT EXISTS (SELECT 1 FROM DS_DocAttachments a WHERE a.DocID = DS_Orders.orID AND a.masterFID = DS_Orders.masterFID AND a.State NOT IN (?, ?, ?)) ",
        		_agentId, _date, DateUtils.addDays(DateUtils.nowDate(), 1), _date,
        		5, 14, 15,
                5, 14, 15);

        return deleteDocuments(db, cursor);
    }

    /**
     * Same filter as removeDocumentsOwn but for orders of other masterFids, using _dateAnother.
     * The last NOT EXISTS keeps any order that one of the agent's own orders points to through
     * MasterDocMasterFID and MasterOrderId.
     */
    private int removeDocumentsAnother(final SQLiteDatabase db) {
    	if (_agentId == -1)
    		return 0;

        String query = " SELECT orders.orID, orders.MasterFID, attachments.FileName " +
            " FROM DS_Orders as orders " +
            " LEFT JOIN DS_DocAttachments As attachments ON orders.orID = attachments.DocID " +
                "AND orders.masterFID = attachments.masterFID " +
            " WHERE orders.masterFid <> ? AND orders.orDate < ? " +
                "AND (orders.orShippingDate > ? OR orders.orShippingDateEnd < ?) " +
            " AND orders.fState IN (?, ?, ?) " +
			"  AND NOT EXISTS (SELECT 1 FROM DS_DocAttachments a WHERE a.DocID = orders.orID AND a.masterFID = orders.masterFID AND a.State NOT IN (?, ?, ?)) " +
            " AND NOT exists ( " +
                "    SELECT 1 FROM DS_Orders WHERE " +
            		"     DS_Orders.masterFid = ? " +
            		"     AND DS_Orders.MasterDocMasterFID = orders.MasterFID " +
            		"     AND DS_Orders.MasterOrderId = orders.orID )";

    	Cursor cursor = DbHelper.query(db, query,
        		_agentId, _dateAnother, DateUtils.addDays(DateUtils.nowDate(), 1), _dateAnother,
        		5, 14, 15,
            	5, 14, 15,
                _agentId);

        return deleteDocuments(db, cursor);
    }

    /**
     * Cursor columns must be orID, masterFID and FileName, in that order. Each row clears the
     * order and its child tables by that key pair. The returned count is the number of cursor
     * rows, not distinct orders. The cursor is closed even when a delete throws.
     */
    private int deleteDocuments(final SQLiteDatabase db, final Cursor cursor) {
        int count = 0;
        try {
    		if (cursor.moveToFirst()) {
	            do {
	                Object[] args = new Object[] { cursor.getInt(0), cursor.getInt(1) };
	                
	                DbHelper.execSQL(db, "DELETE FROM DS_Orders WHERE orID = ? AND masterFID = ?", args);
	                DbHelper.execSQL(db, "DELETE FROM DS_Orders_Items WHERE orID = ? AND masterFID = ?", args);
	                DbHelper.execSQL(db, "DELETE FROM DS_Orders_Objects_Attributes WHERE orID = ? AND masterFID = ?", args);
	                DbHelper.execSQL(db, "DELETE FROM DS_DocsAttributes WHERE DocID = ? AND masterFID = ?", args);
	                DbHelper.execSQL(db, "DELETE FROM DS_Orders_Items_Details WHERE orID = ? AND MasterFID = ?", args);
                    DbHelper.execSQL(db, "DELETE FROM DS_SalesRulesDocuments WHERE orID = ? AND MasterFID = ?", args);

	                // A null FileName comes from an order without attachments under the LEFT JOIN.
	                // The ternary skips the file call for it, and isDeleted stays false.
	                String path = cursor.isNull(2) ? "" : cursor.getString(2);
	                boolean isDeleted = !cursor.isNull(2) ? FileUtils.deleteFileIfExists(path) : false;
	                // The attachment row goes only when deleteFileIfExists reports true. Otherwise
	                // the row stays, and so do the OSE rows tied to its GUID.
	                if (isDeleted)
						DbHelper.execSQL(db, "DELETE FROM DS_DocAttachments WHERE DocID = ? AND MasterFID = ?", args);

                    // Passes -1 first, then masterFID and orID, so the arguments are in the
                    // reverse of the cursor's column order.
                    RecognitionSyncHelper.removeExtDocInfo(
                            db, -1, (Integer) args[1], (Integer) args[0]);
	                ++count;
	            } while (cursor.moveToNext());
    		}
        }
        finally {
			if (cursor != null)
				cursor.close();
        }
        
        return count;
    }

    /**
     * Selects events that ended before _dateEvents and are in state 5, 14 or 15. Their assignment
     * status, or the event's own status when it has no assignment, must differ from 269001, and
     * their file rows must be in those states or absent. The joins give one row per assignment and
     * file pair, ordered by id descending.
     */
    private void deleteEvents(final SQLiteDatabase db) {
        Logger.info(TAG, "Remove events");

        String sql = "SELECT e.evID, e.AuthorID, f.FileName, e.EvClientId " +
                " FROM DS_Events AS e " +
                " LEFT JOIN DS_EventsAssignments AS a " +
                "        ON e.EvID = a.EvId AND " +
                "           e.AuthorID = a.AuthorID " +
                " LEFT JOIN DS_EventsFiles AS f " +
                "        ON e.EvID = f.EventID AND " +
                "           (e.AuthorID = f.AuthorId OR e.MasterFID = f.AuthorId)" +
                " WHERE (a.LastEventStatus <> ? OR " +
                "            (a.LastEventStatus IS NULL AND e.EvStatus <> ?)) AND" +
                "       e.evEndDate < ? AND" +
                "       e.State IN (?, ?, ?) AND" +
                "       (f.State IN (?, ?, ?) OR" +
                "       f.State IS NULL) " +
                " ORDER BY e.evID DESC ";

        Cursor res = DbHelper.query(db, sql,
                269001,
                269001,
                _dateEvents,
                5, 14, 15,
                5, 14, 15);
        try {
            if (res.moveToFirst()) {
                do {
                    int eventId = res.getInt(0);
                    int authorId = res.getInt(1);

                    DbHelper.execSQL(db, "DELETE FROM DS_EventsAttributes WHERE EvID = ? AND AuthorID = ?", eventId, authorId);

                    String path = res.isNull(2) ? "" : res.getString(2);
                    boolean isDeleted = !res.isNull(2) ? FileUtils.deleteFileIfExists(path) : false;
                    if (isDeleted)
                        DbHelper.execSQL(db, "DELETE FROM DS_EventsFiles WHERE EventID = ? AND AuthorId = ?", eventId, authorId);

                    // Later rows of an event already deleted still clear their own client's
                    // assignment and actions, because those deletes key on each row's clientId.
                    int clientId = res.getInt(3);
                    DbHelper.execSQL(db, "DELETE FROM DS_EventsAssignments WHERE AuthorID = ? AND EvID = ? AND EventClientId = ?", authorId, eventId, clientId);
                    DbHelper.execSQL(db, "DELETE FROM DS_EventsActions WHERE AuthorID = ? AND EvID = ? AND EventClientId = ?", authorId, eventId, clientId);
                    DbHelper.execSQL(db, "DELETE FROM DS_Events WHERE EvID = ? AND AuthorID = ?", eventId, authorId);
                } while (res.moveToNext());
            }
            // getCount counts joined rows, so an event with two assignments adds 2.
            Logger.info(TAG, "%d events removed", res.getCount());
        }
        finally {
            if (res != null)
                res.close();
        }
    }

    /**
     * Deletes routes dated before _date whose header is in state 5, 14 or 15. The NOT IN subquery
     * excludes any route with a point in another non-null state, while the LEFT JOIN to points
     * does not narrow the result. DISTINCT yields one row per route, and all five route tables are
     * cleared by RouteId.
     */
    private void deleteRoutes(final SQLiteDatabase db) {
        Logger.info(TAG, "Remove routes");

        String sql = "SELECT DISTINCT headers.RouteID " +
                " FROM DS_RouteHeaders AS headers " +
                " LEFT JOIN DS_RoutePoints AS points ON headers.RouteID = points.RouteID " +
					"AND ( points.State IN (?, ?, ?) OR points.State IS NULL ) " +
                "WHERE headers.State IN (?, ?, ?) AND headers.RouteID NOT IN (" +
                    "SELECT DISTINCT RouteID FROM DS_RoutePoints AS p " +
                    "WHERE p.State NOT IN (?, ?, ?) AND p.State IS NOT NULL) " +
                "AND headers.RouteDate < ? ";

        Cursor res = DbHelper.query(db, sql,
                5, 14, 15,
                5, 14, 15,
                5, 14, 15,
                _date);

        try {
            if (res.moveToFirst()) {
                do {
                    int routeId = res.getInt(0);
                    DbHelper.execSQL(db, "DELETE FROM DS_RouteHeaders WHERE RouteId = ?", routeId);
                    DbHelper.execSQL(db, "DELETE FROM DS_RouteAttributes WHERE RouteId = ?", routeId);
                    DbHelper.execSQL(db, "DELETE FROM DS_RouteObjects WHERE RouteId = ?", routeId);
                    DbHelper.execSQL(db, "DELETE FROM DS_RoutePoints WHERE RouteId = ?", routeId);
                    DbHelper.execSQL(db, "DELETE FROM DS_RoutePointsAttributes WHERE RouteId = ?", routeId);
                } while (res.moveToNext());
            }
            Logger.info(TAG, "%d routes removed", res.getCount());
        }
        finally {
            if (res != null)
                res.close();
        }
    }

    /**
     * Deletes targets that ended before _date, skipping those whose DateEnd equals Invalid.Time
     * and any with bit 32 set in Flags. For example, Flags 33 is kept and Flags 1 is removed once
     * it has expired.
     */
    private void deleteTargets(SQLiteDatabase db) {
        Logger.info(TAG, "Remove targets");

        final String query = "SELECT TargetID FROM DS_Targets " +
                "WHERE DateEnd < ? AND DateEnd <> ? AND Flags&32 = 0 ";

        Cursor res = DbHelper.query(db, query, _date, Invalid.Time);
        try {
            if (res.moveToFirst()) {
                do {
                    int targetId = res.getInt(0);
                    DbHelper.execSQL(db, "DELETE FROM DS_Targets WHERE TargetID = ?", targetId);
                    DbHelper.execSQL(db, "DELETE FROM DS_TargetsObjects where TargetID = ?", targetId);
                    DbHelper.execSQL(db, "DELETE FROM DS_TargetsResults where TargetID = ?", targetId);
                    DbHelper.execSQL(db, "DELETE FROM DS_TargetsDetails where TargetID = ?", targetId);
                }
                while (res.moveToNext());
            }
            Logger.info(TAG, "%d targets removed", res.getCount());
        }
        finally {
            if (res != null)
                res.close();
        }
    }

    /**
     * Expired rules qualify when their used rows are in state 5, 14 or 15 or when they have none.
     * A rule with several used rows appears once per row, and repeating its deletes removes
     * nothing more. Used rows in other states are left in ds_salesrulesused.
     */
    private void deleteSalesRules(final SQLiteDatabase db) {
        Logger.info(TAG, "Remove sale rules");

		String sql = "SELECT DS_SalesRules.ID " +
				" FROM DS_SalesRules " +
				" LEFT JOIN ds_salesrulesused ON DS_SalesRules.ID = ds_salesrulesused.srID " +
				"WHERE ds_salesrules.EndDate < ? AND ds_salesrules.EndDate <> ? " +
				"    AND (ds_salesrulesused.fState IN (?, ?, ?) OR ds_salesrulesused.fState IS NULL) ";

        Cursor res = DbHelper.query(db, sql,
				_date, Invalid.Time,
				5, 14, 15);

        try {
            if (res.moveToFirst()) {
                do {
                    int ruleId = res.getInt(0);
                    DbHelper.execSQL(db, "DELETE FROM DS_SalesRules WHERE ID = ?", ruleId);
                    DbHelper.execSQL(db, "DELETE FROM ds_salesrulesobjects where ruleid = ?", ruleId);
                    DbHelper.execSQL(db, "DELETE FROM ds_salesrulesconditions where ruleid = ?", ruleId);
                    DbHelper.execSQL(db, "DELETE FROM ds_salesrulesused where fstate in (?, ?, ?) and srid = ?",
                            5, 14, 15,
                            ruleId);
		            DbHelper.execSQL(db, "DELETE FROM DS_SalesRules_Server WHERE srID = ?", ruleId);
                }
                while (res.moveToNext());
            }
            Logger.info(TAG, "%d sales rules removed", res.getCount());
        }
        finally {
            if (res != null)
                res.close();
        }
    }

	/**
	 * Keys are collected and the cursor is closed before any delete, so DS_Messages is not changed
	 * while it is being read.
	 */
	private void deleteMessages(final SQLiteDatabase db) {
        Logger.info(TAG, "Remove messages");

        List<Pair<Integer, Integer>> messages = new ArrayList<Pair<Integer, Integer>>();

        // A message goes when its Date is before _date, or when it has type 40000396 and its end
        // date is before _date.
        final String query =
                "SELECT MasterFID, ID FROM DS_Messages " +
                "WHERE (MessageDateEnd < ? AND Type = ?) OR Date < ?";

        Cursor cursor = DbHelper.query(db, query, _date, 40000396, _date);
        try {
            if (cursor.moveToFirst()) {
                do {
                    Pair<Integer, Integer> pair = new Pair<Integer, Integer>(
                            cursor.getInt(0), cursor.getInt(1)
                    );
                    messages.add(pair);
                }
                while (cursor.moveToNext());
            }
        }
        finally {
            if (cursor != null)
                cursor.close();
        }

        for (Pair<Integer, Integer> message : messages) {
        	final int masterFid = message.first;
        	final int msgId = message.second;
            DbHelper.execSQL(db, "DELETE FROM DS_Messages WHERE ID = ? AND MasterFID = ? ", msgId, masterFid);
            // DS_MessagesObjects is matched on MessageID alone, without MasterFID.
            DbHelper.execSQL(db, "DELETE FROM DS_MessagesObjects WHERE MessageID = ?", msgId);
            DbHelper.execSQL(db, "DELETE FROM DS_Messages_History WHERE mId = ? AND MasterFID = ? ", msgId, masterFid);
        }

        Logger.info(TAG, "%d expired messages removed", messages.size());
	}

    /**
     * Deletes faces of type 1 with fActiveFlag below 1 that no order references through fID2. No
     * date takes part.
     */
    private void deleteClients(final SQLiteDatabase db) {
        String sql = "DELETE FROM DS_FACES WHERE fID IN " +
                     "(SELECT DS_FACES.fID FROM DS_FACES " +
                     "LEFT JOIN DS_ORDERS ON DS_ORDERS.fID2 == DS_FACES.fID " +
					 "WHERE DS_ORDERS.orID IS NULL " +
                     "AND DS_FACES.fActiveFlag < 1 " +
                     "AND DS_FACES.fType = 1)";

        DbHelper.execSQL(db, sql);
    }

    private void deleteActionsLog(final SQLiteDatabase db) {
        // Log rows older than _date are removed only in state 5, 14 or 15.
        String sql = "DELETE FROM DS_ActionLog WHERE LogDate < ? AND State IN (?, ?, ?)";
        DbHelper.execSQL(db, sql, _date, 5, 14, 15);
    }

    private void deleteVisits(final SQLiteDatabase db) {
        // Visits older than _date are removed only in state 5, 14 or 15.
        String sql = "DELETE FROM DS_merPointsVisits WHERE vDate < ? AND vState IN (?, ?, ?)";
        DbHelper.execSQL(db, sql, _date, 5, 14, 15);
    }

	private void deleteSchedule(final SQLiteDatabase db) {
		// Schedule rows before _date are removed whatever their state.
		String sql = "DELETE FROM DS_Schedule WHERE scheduleDate < ?";
		DbHelper.execSQL(db, sql, _date);
	}

	/**
	 * Runs on syncDb. Results and logs whose session is gone are dropped first. Then results and
	 * logs of sessions started before _date are removed before the sessions themselves, because
	 * their subqueries need the session rows to find them.
	 */
	private void deleteSyncLogs(final SQLiteDatabase db) {
		String sql1 = "DELETE FROM DS_SyncResults WHERE sid NOT IN (SELECT id FROM DS_SyncSession)";
		DbHelper.execSQL(db, sql1);
        sql1 = "DELETE FROM DS_SyncLogs WHERE sid NOT IN (SELECT id FROM DS_SyncSession)";
        DbHelper.execSQL(db, sql1);

        String sql2 = "DELETE FROM DS_SyncResults WHERE sid in (SELECT id FROM DS_SyncSession WHERE StartDate < ?)";
		DbHelper.execSQL(db, sql2, _date);
        sql2 = "DELETE FROM DS_SyncLogs WHERE sid in (SELECT id FROM DS_SyncSession WHERE StartDate < ?)";
        DbHelper.execSQL(db, sql2, _date);

        String sql3 = "DELETE FROM DS_SyncSession WHERE StartDate < ?";
		DbHelper.execSQL(db, sql3, _date);
	}

    /**
     * Returns the id stored in DS_IDs for idType, or defaultValue when that type has no row.
     */
    private int existingIdForType(final SQLiteDatabase db, final int idType, final int defaultValue) {
        int existingId = defaultValue;
        final Cursor idRes = DbHelper.query(db, "SELECT id FROM DS_IDs WHERE type = ?", idType);
        try {
            if (idRes.moveToFirst())
                existingId = idRes.getInt(0);
        }
        finally {
            if (idRes != null)
                idRes.close();
        }
        return existingId;
    }

    /**
     * Stores the further of the stored id and the id found for _agentId. Example: stored 120 and
     * max orId 150 store 150. For messages, stored -40 and min ID -55 store -55. With no stored
     * row and no match, the default is written.
     */
    private void updateIdTableRecord(
                final SQLiteDatabase db,
                final String query, final int idType, final int defaultValue) {
        int newId = defaultValue;
        final int existingId = existingIdForType(db, idType, newId);
        Cursor res = DbHelper.query(db, query, _agentId);
        try {
            // An aggregate query returns one row even with no matches, and its value is then NULL.
            // The null check sends that case to the else branch.
            if (res.moveToFirst() && !res.isNull(0)) {
                int foundId = res.getInt(0);
                // message ids are negative and grow downwards
                newId = idType == TYPE_MESSAGE ?
                        Math.min(existingId, foundId) :
                        Math.max(existingId, foundId);
            } else {
                newId = existingId;
            }
            DbHelper.execSQL(db, "REPLACE INTO DS_IDs VALUES(?, ?)", idType, newId);
        }
        finally {
            if (res != null)
                res.close();
        }
    }

	private void updateIdsTable(final SQLiteDatabase db) {

        // The message counter defaults to -1 and looks only at negative ids. Schemas above 191
        // keep the event counter under type 7 instead of 3.
        updateIdTableRecord(db, "SELECT max(orId) from DS_Orders WHERE MasterFID = ?", TYPE_DOCUMENT, 0);
        updateIdTableRecord(db, "SELECT min(ID) from DS_Messages WHERE ID < 0 AND MasterFID = ?", TYPE_MESSAGE, -1);
        updateIdTableRecord(db, "SELECT MAX(evId) from DS_Events WHERE MasterFID = ?",
                _dbVersion > 191 ? TYPE_EVENT_NEW : TYPE_EVENT, 0);
	}

    /**
     * Broadcasts the localized string for resId under action "intent_message" in extra
     * "key_message". LocalBroadcastManager delivers it only to receivers in this process.
     */
    private void publishProgress(int resId) {
        Intent message = new Intent("intent_message");
        message.putExtra("key_message", _context.getString(resId));
        LocalBroadcastManager.getInstance(_context).sendBroadcast(message);
    }

    /**
     * Writes go only to trackDb. Each delete removes rows strictly older than the largest time in
     * a sample of rows before the cutoff: 1000 for MerPointsGPS, 2000 for the raw tables. LIMIT
     * has no ORDER BY, so how many rows a run removes depends on which rows the sample picks.
     */
    private void deleteGpsTracks(SQLiteDatabase db, SQLiteDatabase trackDb) {
        Logger.info(TAG, "Remove gps");

        String queryMerGPS = "DELETE FROM DS_MerPointsGPS WHERE pDate < " +
                "(SELECT MAX(pDate) FROM " +
                "(SELECT pDate FROM DS_MerPointsGPS WHERE pDate < ? LIMIT 1000)) " +
                "AND (State & ?) = 0";
        // When no row is older than _date, MAX yields NULL, the comparison is never true and
        // nothing is deleted. GPS points with any _allDBMask bit in State survive.
        DbHelper.execSQL(trackDb, queryMerGPS, _date, _allDBMask);

        String queryRagGPS = "DELETE FROM RawGPS WHERE Time < (SELECT MAX(Time) FROM " +
                "(SELECT Time FROM RawGPS WHERE Time < ? LIMIT ?))";
        // Raw tables compare Time with the cutoff in epoch milliseconds from getTime(), whereas
        // MerPointsGPS binds the Date itself.
        DbHelper.execSQL(trackDb, queryRagGPS, _dateRaw.getTime(), 2000);

        String queryRawACC = "DELETE FROM RawACC WHERE Time < (SELECT MAX(Time) FROM " +
                "(SELECT Time FROM RawACC WHERE Time < ? LIMIT ?))";
        DbHelper.execSQL(trackDb, queryRawACC, _dateRaw.getTime(), 2000);

        String queryLog = "DELETE FROM Log WHERE Time < (SELECT MAX(Time) FROM " +
                "(SELECT Time FROM Log WHERE Time < ? LIMIT ?))";
        DbHelper.execSQL(trackDb, queryLog, _dateRaw.getTime(), 2000);
    }

    /**
     * Deletes script usage rows used before _serverDate unless the dict 5, attribute 1383 text is
     * set to something other than '0'. ifnull treats a missing attribute as '0'. When the
     * attribute 16000171 value carries a SystemFlag, the row must also be older than _serverDate
     * minus that flag.
     */
    private void deleteScriptUsed(SQLiteDatabase db)
    {
        String sql = "DELETE FROM DS_Script_Used WHERE ROWID IN ("+
		        "SELECT u.ROWID FROM DS_Script_Used u "+
		        "LEFT JOIN DS_ObjectsAttributes oneTime ON oneTime.DictID = ? AND oneTime.ID = u.ScriptID "+
		             "AND oneTime.AttrID = ? "+
		        "LEFT JOIN DS_ObjectsAttributes oa ON oa.DictID = ? AND oa.ID = u.ScriptID "+
		             "AND oa.AttrID = ? "+
		        "LEFT JOIN DS_AttributesValues av ON av.AttrID = oa.AttrID "+
		             "AND av.AttrValueID = oa.AttrValueID "+
		        "WHERE ifnull(oneTime.AttrText, '0') = '0' AND u.DateUsed < ? "+
		          "AND (av.SystemFlag IS NULL OR u.DateUsed < ? - av.SystemFlag) )";

	    DbHelper.execSQL(db, sql,
			    5,
			    1383,
			    5,
			    16000171,
			    _serverDate, _serverDate
	    );
    }

    /**
     * Deletes only files and leaves every row in place. Paths are resolved under the external
     * storage directory, unlike deleteDocuments, which passes the stored path directly. Own orders
     * before _datePhotos in state 5, 14 or 15 qualify, along with attachments in those states, in
     * state 8, or absent.
     */
    private void deleteOldPhotos(SQLiteDatabase db) {
        if (agentId == -1)
            return;
        Logger.info(TAG, "Remove old photos");
        Logger.info(TAG, "photo date - " + _datePhotos);

        Cursor cursor = DbHelper.query(db,
                " SELECT DS_DocAttachments.FileName " +
                        " FROM DS_Orders " +
                        " LEFT JOIN DS_DocAttachments ON DS_Orders.orID = DS_DocAttachments.DocID " +
                        "AND DS_Orders.masterFID = DS_DocAttachments.masterFID " +
                        " WHERE DS_Orders.masterFid = ? AND DS_Orders.orDate < ? " +
                        " AND DS_Orders.fState IN (?, ?, ?) " +
                        "  AND (DS_DocAttachments.State IN (?, ?, ?, ?) OR DS_DocAttachments.State IS NULL) ",
                agentId,
                _datePhotos,
                5, 14, 15,
                5, 14, 15,
                8);
        int count = 0;
        try {
            if (cursor.moveToFirst()) {
                do {
                    // A null FileName, from an order without attachments or a NULL State match, is
                    // skipped. count therefore counts only files actually deleted.
                    String path = cursor.isNull(0) ? "" : cursor.getString(0);
                    boolean isDeleted = !cursor.isNull(0) ?
                            FileUtils.deleteFileIfExists(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + path) : false;
                    if (isDeleted)
                        ++count;
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        Logger.info(TAG, "%d photos removed", count);
    }

	/**
	 * First removes usage rows whose rule no longer exists. Then it removes those of rules that
	 * begin after tomorrow or ended before today, both taken from the device date, not
	 * _serverDate.
	 */
	private void deleteDiscountUsed(SQLiteDatabase db) {
		String sql = "DELETE FROM DS_DiscountUsed WHERE SrID NOT IN (SELECT ID FROM DS_SalesRules)";
		DbHelper.execSQL(db, sql);

		sql = "DELETE FROM DS_DiscountUsed WHERE SrID IN (SELECT id FROM  DS_SalesRules WHERE DS_SalesRules.BeginDate > ? OR DS_SalesRules.EndDate < ?)";
		DbHelper.execSQL(db, sql, DateUtils.addDays(DateUtils.nowDate(), 1), DateUtils.nowDate());

		Logger.info(TAG,  " DiscountUsed cleaned");
	}

}
