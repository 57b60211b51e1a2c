/*
 * Purges history older than per-category cutoffs from the application databases, removes
 * attachment files from external storage, and reports each stage through a local broadcast. The
 * constructor turns the period settings in Params into four cutoff dates. removeOldData then runs
 * the id-table update and each category's delete, in a fixed order, inside one transaction on the
 * main database. The sync-log and GPS deletes run on the two other databases passed in. The cutoff
 * that was reached is stored under LAST_CLEAN_DATE, so a later run with the same cutoff does
 * nothing.
 */
package ru.pelraro.android.optimum.sync;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.Invalid;
import ru.pelraro.android.optimum.common.options.OptionValue;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.sync.log.Logger;
import ru.pelraro.android.optimum.sync.recognition.RecognitionSyncHelper;

public class HistoryCleaner {

	private SynchronizationConfig _config;

	/**
	 * Cutoff for the agent's own documents. Most other categories use it as well: routes, targets,
	 * messages, visits, logs, schedule, GPS and sync logs.
	 */
	private Date _date;
	/**
	 * Cutoff for documents whose masterFid is not the agent's. It is never earlier than _date,
	 * because Params caps otherPeriod at period.
	 */
	private Date _dateAnother;
	private Date _dateEvents;
	/**
	 * Cutoff for photo files only. Params caps photosPeriod at period.
	 */
	private Date _datePhotos;

	private Params _params;

	private int _agentId;
	private int _dbVersion;
	/**
	 * Bit mask tested against DS_MerPointsGPS.State. A GPS point is deleted only when none of
	 * these bits are set.
	 */
	private int _allDBMask;

	private Context _context;

	private static final String TAG = "HistoryCleaner";

	/**
	 * Type keys for rows in DS_IDs, used by updateIdsTable.
	 */
	public static final int TYPE_DOCUMENT = 1; 
	public static final int TYPE_MESSAGE = 2; 
	public static final int TYPE_EVENT = 3; 
	/**
	 * Options key that holds the cutoff date reached by the last successful run.
	 */
	public static final String LAST_CLEAN_DATE = "Last Clean";

	public HistoryCleaner(Context context, Date date, int agentId, int currentDbVersion, SynchronizationConfig config, Params params) {
		_params = params;
		_context = context;
	    _config = config;

		Logger.info(TAG, "Period own's document: %d. Period another's documents: %d." +
				" Period events: %d. Period photos: %d", _params.period, _params.otherPeriod,
				_params.eventsPeriod, _params.photosPeriod);

	    // Each cutoff is the date part of the given date, shifted by the negated period. For
	    // example, period 30 passes -30 to DateUtils.addDays. Two runs on the same calendar day
	    // with the same settings therefore get equal cutoffs.
	    _date = DateUtils.addDays(DateUtils.dateOnly(date), -_params.period);
		_dateAnother = DateUtils.addDays(DateUtils.dateOnly(date),-_params.otherPeriod);
		_dateEvents = DateUtils.addDays(DateUtils.dateOnly(date),-_params.eventsPeriod);
		_datePhotos = DateUtils.addDays(DateUtils.dateOnly(date),-_params.photosPeriod);
		_allDBMask = _params.allDBMask;

		_agentId = agentId;
		_dbVersion = currentDbVersion;
	}

    /**
     * Returns false only when a SQLiteException stops the run. Any other exception propagates, but
     * the finally block still ends the transaction.
     */
    public boolean removeOldData(SQLiteDatabase db, SQLiteDatabase gpsDb, SQLiteDatabase logDatabase) {
		boolean success = true;
		try {
			// сравниваем дату последней очистки с датой, к которой мы хотим очистить базу
			Date lastCleanDate = _config.getOptionsManager().get(LAST_CLEAN_DATE).date();
			if (lastCleanDate != null && lastCleanDate.equals(_date)) {
				Logger.info(TAG,"No need to start History Cleaner");
			} else { // не чистили еще или надо очистить дополнительно
				Logger.info(TAG,"Start History Cleaner");
				// Only db is put into a transaction here. Because setTransactionSuccessful is
				// reached only after every step, a SQLiteException leaves it unmarked, and
				// endTransaction then rolls back the deletions made through db.
				db.beginTransaction();

				// старт очистки
				publishProgress(R.string.update_documents_numeration);
				// Runs before any deletes so that DS_IDs records the extreme own ids while those
				// rows still exist. Run after the deletes, it would see only the surviving rows.
				updateIdsTable(db);
				publishProgress(R.string.clean_documents);
				deleteDocuments(db);
				publishProgress(R.string.clean_events);
				deleteEvents(db);
				publishProgress(R.string.clean_routes);
				deleteRoutes(db);
				publishProgress(R.string.clean_visits);
				deleteVisits(db);
				publishProgress(R.string.clean_logs);
				deleteActionsLog(db);
				publishProgress(R.string.clean_clients);
				deleteClients(db);
				publishProgress(R.string.clean_gps_tracks);
				deleteGpsTracks(db, gpsDb);
				// Sales rules are cleaned only for database versions below 175.
				if (_dbVersion < 175) {
					publishProgress(R.string.clean_sales_rules);
					deleteSalesRules(db);
				}
				publishProgress(R.string.clean_targets);
				deleteTargets(db);
				publishProgress(R.string.clean_messages);
				deleteMessages(db);
				publishProgress(R.string.clean_schedule);
				deleteSchedule(db);
				publishProgress(R.string.clean_sync_logs);
				deleteSyncLogs(logDatabase);
				publishProgress(R.string.clean_photos);
				deleteOldPhotos(db);
				deleteFacesFids(db);

				// сохраняем дату, к которой произведена очистка
				_config.getOptionsManager().set(LAST_CLEAN_DATE,
						new OptionValue(DateUtils.dbDate(_date)));

				db.setTransactionSuccessful();
				Logger.info(TAG,"Removing old data complete");
			}
		} catch (SQLiteException e) {
			Logger.warn(TAG,"Removing old data interrupt", e);
			success = false;
		} finally {
			// Guarded because the skip branch never began a transaction.
			if(db.inTransaction()){
				db.endTransaction();
			}
		}
		return success;
	}

	/**
	 * Own documents are removed first, then other agents' documents. After that, DS_OSE_Correction
	 * rows whose GUID no longer matches any DS_DocAttachments row are dropped, which covers
	 * attachment records deleted just before.
	 */
	private void deleteDocuments(SQLiteDatabase db) {
		Logger.info(TAG, "Removing documents...");
		Logger.info(TAG, "%d own documents removed",
				removeDocumentsOwn(db));
		Logger.info(TAG, "%d another's documents removed",
				removeDocumentsAnother(db));

		DbHelper.execSQL(db, "DELETE FROM DS_OSE_Correction WHERE GUID NOT IN " +
				"(SELECT GUID FROM DS_DocAttachments)");
	}

	/**
	 * Selects the agent's orders dated before _date whose shipping date is after tomorrow or whose
	 * shipping end is before _date. The order's fState must be one of the three codes, and it must
	 * have no attachment in any other state. The LEFT JOIN yields one row per attachment, so the
	 * returned count is per row, not per order. Returns 0 when _agentId is -1.
	 */
	private int removeDocumentsOwn(SQLiteDatabase db) {
		if (_agentId != -1){
			String sql = " SELECT DS_Orders.orID, DS_Orders.MasterFID, DS_DocAttachments.FileName " +
					" FROM DS_Orders " +
					" LEFT JOIN DS_DocAttachments ON DS_Orders.orID = DS_DocAttachments.DocID AND DS_Orders.masterFID = DS_DocAttachments.masterFID " +
					" WHERE DS_Orders.masterFid = ? AND DS_Orders.orDate < ? " +
					" AND (DS_Orders.orShippingDate > ? OR DS_Orders.orShippingDateEnd < ?) " +
					" AND DS_Orders.fState IN (?, ?, ?)  " +
					" AND NOT EXISTS (SELECT 1 FROM DS_DocAttachments a WHERE a.DocID = DS_Orders.orID AND a.masterFID = DS_Orders.masterFID AND a.State NOT IN (?, ?, ?)) ";

			return deleteDocuments(db, DbHelper.query(db,
					sql,
                    _agentId,
					_date,
					DateUtils.addDays(DateUtils.nowDate(),1),
					_date,
					5,
					14,
					15,
					5,
					14,
					15));
		}
		else return 0;
	}

	/**
	 * Same rules as removeDocumentsOwn, but for orders of other masters against _dateAnother. It
	 * also keeps any order that one of the agent's own orders points to through MasterDocMasterFID
	 * and MasterOrderId.
	 */
	private int removeDocumentsAnother(SQLiteDatabase db) {
		if (_agentId != -1) {
			String sql = " SELECT orders.orID, orders.MasterFID, attachments.FileName " +
					" FROM DS_Orders as orders " +
					" LEFT JOIN DS_DocAttachments As attachments ON orders.orID = attachments.DocID AND orders.masterFID = attachments.masterFID " +
					" WHERE orders.masterFid <> ? AND orders.orDate < ? " +
					" AND (orders.orShippingDate > ? OR orders.orShippingDateEnd < ?) " +
					" AND orders.fState IN (?, ?, ?)  " +
					" AND NOT EXISTS (SELECT 1 FROM DS_DocAttachments a WHERE a.DocID = orders.orID AND a.masterFID = orders.masterFID AND a.State NOT IN (?, ?, ?))  " +
					" AND NOT exists ( " +
					"    SELECT 1 FROM DS_Orders " +
					"    WHERE DS_Orders.masterFid = ? " +
					"    AND DS_Orders.MasterDocMasterFID = orders.MasterFID " +
					"    AND DS_Orders.MasterOrderId = orders.orID " +
					")";

			return deleteDocuments(db, DbHelper.query(db,
					sql,
                    _agentId,
					_dateAnother,
					DateUtils.addDays(DateUtils.nowDate(), 1),
					_dateAnother,
					5,
					14,
					15,
					5,
					14,
					15,
					_agentId));
		} else
			return 0;
	}

	/**
	 * Consumes and always closes the cursor, expecting columns orID, MasterFID and FileName. Each
	 * row removes the order and its rows in five related tables, all keyed by orID and masterFID.
	 * Only then does it handle the attachment file.
	 */
	private int deleteDocuments(SQLiteDatabase db, Cursor c) {
		int count = 0;
		try {
			if (c.moveToFirst()) {
				do {
					int orID = c.getInt(0);
					int masterFID = c.getInt(1);
					Object[] args = new Object[] {
							orID,
							masterFID
					};
					DbHelper.execSQL(db,"DELETE FROM DS_Orders WHERE orID = ? AND masterFID = ?", args);
					DbHelper.execSQL(db,"DELETE FROM DS_Orders_Items WHERE orID = ? AND masterFID = ?", args);
					DbHelper.execSQL(db,"DELETE FROM DS_Orders_Objects_Attributes WHERE orID = ? AND masterFID = ?", args);
					DbHelper.execSQL(db,"DELETE FROM DS_DocsAttributes WHERE DocID = ? AND masterFID = ?", args);
					DbHelper.execSQL(db,"DELETE FROM DS_Orders_Items_Details WHERE orID = ? AND MasterFID = ?", args);
					DbHelper.execSQL(db,"DELETE FROM DS_SalesRulesDocuments WHERE orID = ? AND MasterFID = ?", args);

					boolean fileDeleted = false;
					if (!c.isNull(2)) {
						String fileName = c.getString(2);
						// FileName is relative to the external storage root and is joined with a
						// slash. For example, "photos/a.jpg" becomes "<root>/photos/a.jpg".
						fileDeleted = FileUtils.deleteFileIfExists(
								Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName);
					}
					// запись о вложении удаляется только если удалён сам файл
					if(fileDeleted){
						DbHelper.execSQL(db,"DELETE FROM DS_DocAttachments WHERE DocID = ? AND MasterFID = ?",
                             orID,
                             masterFID);
					}
					RecognitionSyncHelper.removeExtDocInfo(db ,-1, masterFID, orID);
					count++;
				} while (c.moveToNext());
			}
		} finally {
			if(c != null) c.close();
		}
		return count;
	}

	/**
	 * Events whose status differs from the planned-state attribute id, that ended before
	 * _dateEvents, and whose state is one of the three codes are removed. Each must have either no
	 * file or a file in those states. The file join accepts a file owned by the event's author or
	 * by the event's master.
	 */
	private void deleteEvents(SQLiteDatabase db) {
		Logger.info(TAG, "Remove events");
		int eventStatePlanned = _config.getAttributeIdsProvider()
				.getAttrEventStatePlanned();
		Cursor c = null;
		try {
			// запрос, учитывающий MasterFid записи файла
            String sql = "SELECT DS_Events.evID, DS_Events.AuthorID, DS_EventsFiles.FileName "
            		+ "FROM DS_Events "
            		+ "LEFT JOIN DS_EventsFiles ON DS_Events.evID = DS_EventsFiles.EventID "
                    + "AND (DS_EventsFiles.masterFID = DS_Events.AuthorID OR DS_Events.MasterFID = DS_EventsFiles.MasterFID) "
                    + "WHERE DS_Events.EvStatus <> ? AND DS_Events.evEndDate < ? AND DS_Events.State IN (?, ?, ?) "
                    + "AND (DS_EventsFiles.State IN (?, ?, ?) OR DS_EventsFiles.State IS NULL) "
                    + "ORDER BY DS_Events.evID DESC ";

			// The state codes 5, 14, 15 are bound twice: once for the event and once for its file.
			c = DbHelper.query(db, sql,
					eventStatePlanned, _dateEvents,
					5, 14, 15,
					5, 14, 15);

			if (c.moveToFirst()) {
				do {
					int eventId = c.getInt(0);
					int agentId = c.getInt(1);
					DbHelper.execSQL(db,
							"DELETE FROM DS_EventsAttributes WHERE EvID = ? AND AuthorID = ?",
							eventId,
                            agentId);

					boolean fileDeleted = false;
					if (!c.isNull(2)) {
						// Unlike document attachments, the event FileName is passed as-is, without
						// the external storage prefix.
						fileDeleted = FileUtils.deleteFileIfExists(c.getString(2));
					}
					if(fileDeleted){
						DbHelper.execSQL(db,"DELETE FROM DS_EventsFiles WHERE EventID = ? AND MasterFID = ?",
                        		eventId,
                                agentId);
					}

					DbHelper.execSQL(db,
							"DELETE FROM DS_Events WHERE EvID = ? AND AuthorID = ?",
							eventId,
                            agentId);
				} while (c.moveToNext());
			}

			// getCount is the number of joined rows, so an event with several files is counted
			// once per file.
			Logger.info(TAG, "%d events removed", c.getCount());
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	private void deleteRoutes(SQLiteDatabase db) {
		Logger.info(TAG, "Remove routes");
		Cursor c = null;
		try {
			// DISTINCT collapses the rows produced by the points join. The NOT IN subquery rejects
			// any route that has a non-null point state outside the three codes. Headers must also
			// be in those states and dated before _date.
			String sql = "SELECT DISTINCT headers.RouteID "
					+ "FROM DS_RouteHeaders AS headers "
					+ "LEFT JOIN DS_RoutePoints AS points "
					+ "ON headers.RouteID = points.RouteID "
					+ "AND ( points.State IN (?, ?, ?) OR points.State IS NULL ) "
					+ "WHERE headers.State IN (?, ?, ?) AND headers.RouteID NOT IN (SELECT DISTINCT RouteID FROM DS_RoutePoints AS p WHERE p.State NOT IN (?, ?, ?) AND p.State IS NOT NULL) "
					+ "AND headers.RouteDate < ? ";
			// The first six values bind the two state lists in the joins. The next three bind the
			// subquery, and _date binds RouteDate.
			c = DbHelper.query(db, sql, 5, 14,
					15, 5, 14,
					15, 5, 14,
					15, _date);

			if (c.moveToFirst()) {
				do {
					int routeId = c.getInt(0);

					DbHelper.execSQL(db,
							"DELETE FROM DS_RouteHeaders WHERE RouteId = ?",
							routeId);
					DbHelper.execSQL(db,
							"DELETE FROM DS_RouteAttributes WHERE RouteId = ?",
							routeId);
					DbHelper.execSQL(db,
							"DELETE FROM DS_RouteObjects WHERE RouteId = ?",
							routeId);
					DbHelper.execSQL(db,
							"DELETE FROM DS_RoutePoints WHERE RouteId = ?",
							routeId);
					DbHelper.execSQL(db,
							"DELETE FROM DS_RoutePointsAttributes WHERE RouteId = ?",
							routeId);

				} while (c.moveToNext());
			}

			Logger.info(TAG, "%d routes removed", c.getCount());
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	private void deleteTargets(SQLiteDatabase db) {
		Logger.info(TAG, "Remove targets");
		Cursor c = null;
		try {
			// Skips targets whose DateEnd equals Invalid.Time and those with bit 32 set in Flags.
			String sql = "SELECT TargetID FROM DS_Targets WHERE DateEnd < ? AND DateEnd <> ? AND Flags&32 = 0 ";

			c = DbHelper.query(db, sql, _date, Invalid.Time);

			if (c.moveToFirst()) {
				do {
					int targetId = c.getInt(0);

					// Removes the target row and its objects, results and details, all keyed by
					// TargetID.
					DbHelper.execSQL(db,
							"DELETE FROM DS_Targets WHERE TargetID = ?",
							targetId);
					DbHelper.execSQL(db,
							"DELETE FROM DS_TargetsObjects where TargetID = ?",
							targetId);
					DbHelper.execSQL(db,
							"DELETE FROM DS_TargetsResults where TargetID = ?",
							targetId);
					DbHelper.execSQL(db,
							"DELETE FROM DS_TargetsDetails where TargetID = ?",
							targetId);

				} while (c.moveToNext());
			}

			Logger.info(TAG, "%d targets removed", c.getCount());
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	private void deleteSalesRules(SQLiteDatabase db) {
		Logger.info(TAG, "Remove sale rules");
		Cursor c = null;
		try {
			// Picks rules that ended before _date, excluding Invalid.Time end dates, that have a
			// usage row in the three states or no usage row at all. A rule can appear once per
			// matching usage row.
			String sql = "SELECT DS_SalesRules.ID FROM DS_SalesRules LEFT JOIN ds_salesrulesused ON DS_SalesRules.ID = ds_salesrulesused.srID "
					+ "WHERE ds_salesrules.EndDate < ? AND ds_salesrules.EndDate <> ? "
					+ "AND (ds_salesrulesused.fState IN (?, ?, ?) OR ds_salesrulesused.fState IS NULL) ";

			c = DbHelper.query(db, sql, _date, Invalid.Time,
					5, 14,
					15);

			if (c.moveToFirst()) {
				do {
					int targetId = c.getInt(0);

					DbHelper.execSQL(db,
							"DELETE FROM DS_SalesRules WHERE ID = ?", targetId);
					DbHelper.execSQL(db,
							"DELETE FROM ds_salesrulesobjects where ruleid = ?",
							targetId);
					DbHelper.execSQL(db,
							"DELETE FROM ds_salesrulesconditions where ruleid = ?",
							targetId);
					// Only usage rows in the three states are removed. Rows with other states for
					// the same rule stay.
					DbHelper.execSQL(
							db,
							"DELETE FROM ds_salesrulesused where fstate in (?, ?, ?) and srid = ?",
							5, 14, 15, targetId);

				} while (c.moveToNext());
			}

			Logger.info(TAG, "%d sales rules removed", c.getCount());
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * A message is expired when it is of the task-for-group attribute type with MessageDateEnd
	 * before _date, or when its Date is before _date.
	 */
	private void deleteMessages(SQLiteDatabase db) {
		Logger.info(TAG, "Remove messages");
		int messageTypePlanned = _config.getAttributeIdsProvider()
				.getAttrEventTaskForGroup();
		// Keys are collected and the cursor is closed before any DELETE runs, so no delete touches
		// DS_Messages while a cursor over it is open.
		List<Pair<Integer, Integer>> ids = new ArrayList<Pair<Integer, Integer>>();
		Cursor c = null;
		try {
			String sql = "SELECT MasterFID, ID FROM DS_Messages WHERE "
					+ "(MessageDateEnd < ? AND Type = ?) OR Date < ?";

			c = DbHelper.query(db, sql, _date, messageTypePlanned, _date);

			if (c.moveToFirst()) {
				do {
					int masterFID = c.getInt(0);
					int id = c.getInt(1);
					ids.add(new Pair<Integer, Integer>(masterFID, id));
				} while (c.moveToNext());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		for (Pair<Integer, Integer> idPair : ids) {
			int masterFID = idPair.first;
			int id = idPair.second;
			DbHelper.execSQL(db,"DELETE FROM DS_Messages WHERE ID = ? AND MasterFID = ? ",
                    id,
                    masterFID);
			// DS_MessagesObjects is matched on MessageID alone, without MasterFID.
			DbHelper.execSQL(db,"DELETE FROM DS_MessagesObjects WHERE MessageID = ?",
                    id);
			DbHelper.execSQL(db,"DELETE FROM DS_Messages_History WHERE mId = ? AND MasterFID = ? ",
                    id,
                    masterFID);
		}

		Logger.info(TAG, "%d expired messages removed", ids.size());
    }
	
	/**
	 * Removes DS_FACES rows of fType 1 with fActiveFlag below 1 that no DS_ORDERS row references
	 * through fID2. The LEFT JOIN with orID IS NULL finds the unreferenced ones.
	 */
	private void deleteClients(SQLiteDatabase db) {
		DbHelper.execSQL(db,"DELETE FROM DS_FACES WHERE fID IN " +
				"(SELECT DS_FACES.fID FROM DS_FACES " +
				"LEFT JOIN DS_ORDERS ON DS_ORDERS.fID2 == DS_FACES.fID " +
				"WHERE DS_ORDERS.orID IS NULL AND " +
				"DS_FACES.fActiveFlag < 1 AND DS_FACES.fType = 1)");
	}
	
	private void deleteActionsLog(SQLiteDatabase db) {
		DbHelper.execSQL(db,"DELETE FROM DS_ActionLog WHERE LogDate < ? AND State IN (?, ?, ?)",
				_date,
                5, 14, 15);
	}
	
	private void deleteVisits(SQLiteDatabase db) {
		DbHelper.execSQL(db,"DELETE FROM DS_merPointsVisits WHERE vDate < ? AND vState IN (?, ?, ?)",
				_date,
				5, 14, 15);
	}
	
	/**
	 * Schedule rows are removed by date alone, regardless of state.
	 */
	private void deleteSchedule(SQLiteDatabase db) {
		DbHelper.execSQL(db,"DELETE FROM DS_Schedule WHERE scheduleDate < ?",
				_date);
	}
	
	/**
	 * Runs on the log database. Results and logs are deleted before sessions because both find
	 * their rows through DS_SyncSession. If the sessions went first, those subqueries would match
	 * nothing.
	 */
	private void deleteSyncLogs(SQLiteDatabase db) {
		DbHelper.execSQL(db,"DELETE FROM DS_SyncResults WHERE sid in (select id from DS_SyncSession where" +
                " StartDate < ?)",
                _date);

		DbHelper.execSQL(db,"DELETE FROM ds_SyncLogs WHERE sid in (select id from DS_SyncSession where" +
						" StartDate < ?)",
				_date
				);

		DbHelper.execSQL(db,"DELETE FROM DS_SyncSession WHERE StartDate < ?",
				_date);
	}

	/**
	 * Deletes only files on external storage and leaves every database row in place. It takes the
	 * agent's orders dated before _datePhotos in the three states, with attachments in one of four
	 * states (the three plus 8) or with no attachment. Only files actually deleted are counted.
	 */
	private void deleteOldPhotos(SQLiteDatabase db) {
		if (_agentId != -1){
			Logger.info(TAG, "Remove old photos");

			String sql = " SELECT DS_DocAttachments.FileName " +
					" FROM DS_Orders " +
					" LEFT JOIN DS_DocAttachments ON DS_Orders.orID = DS_DocAttachments.DocID AND DS_Orders.masterFID = DS_DocAttachments.masterFID " +
					" WHERE DS_Orders.masterFid = ? AND DS_Orders.orDate < ? " +
					" AND DS_Orders.fState IN (?, ?, ?)  " +
					" AND (DS_DocAttachments.State IN (?, ?, ?, ?) OR DS_DocAttachments.State IS NULL) ";

			Cursor c = null;

			int photosRemoved = 0;

			try {
				c = DbHelper.query(db,
						sql,
						_agentId,
						_datePhotos,
						5,
						14,
						15,
						5,
						14,
						15,
						8);

				if (c.moveToFirst()) {
					do {
						if (!c.isNull(0)) {
							String fileName = c.getString(0);
							if (FileUtils.deleteFileIfExists(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName)) {
								photosRemoved++;
							}
						}

					} while (c.moveToNext());
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}

			Logger.info(TAG, "%d photos removed", photosRemoved);
		}
	}

	/**
	 * Returns the stored id of the first DS_IDs row for the type, or defaultValue when there is
	 * none.
	 */
	private int existingIdForType(SQLiteDatabase db, int type, int defaultValue) {
		Cursor c = null;
		try {
			c = DbHelper.query(db,"SELECT id FROM DS_IDs WHERE type = ?",
                    type);
			if (c.moveToFirst()) {
				return c.getInt(0);
			}
			return defaultValue;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Merges the stored id with the query result for the agent and writes it back with REPLACE.
	 * Messages keep the smaller value, for example stored -1 and min(ID) -7 give -7. Other types
	 * keep the larger, for example stored 120 and max 150 give 150. An aggregate over no rows
	 * returns NULL, and the isNull check then keeps the stored or default value.
	 */
	private void updateIdTableRecord(SQLiteDatabase db, String sql, int type,
			int defaultValue) {
		Cursor c = null;
		try {
			int prevValue = existingIdForType(db, type, defaultValue);

			c = DbHelper.query(db, sql, _agentId);
			if (c.moveToFirst() && !c.isNull(0)) {
				int value = c.getInt(0);
				if (type == TYPE_MESSAGE)
					prevValue = Math.min(prevValue, value);
				else
					prevValue = Math.max(prevValue, value);
			}

			DbHelper.execSQL(db,"REPLACE INTO DS_IDs VALUES(?, ?)",
                     type,
                     prevValue);

		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	private void updateIdsTable(SQLiteDatabase db) {
		// The message query looks only at negative ids, so its default is -1 rather than 0.
		updateIdTableRecord(db,
				"SELECT max(orId) from DS_Orders WHERE MasterFID = ?",
				TYPE_DOCUMENT, 0);
		updateIdTableRecord(db,
				"SELECT min(ID) from DS_Messages WHERE ID < 0 AND MasterFID = ?",
				TYPE_MESSAGE, -1);
		updateIdTableRecord(db,
				"SELECT MAX(evId) from DS_Events WHERE MasterFID = ?",
				TYPE_EVENT, 0);

	}
    /** Публикация промежуточного сообщения о прогрессе выполнения */
    private void publishProgress(int messageResource) {
		// Sent through LocalBroadcastManager, so only receivers registered with it in this process
		// get the localized text under "key_message".
		Intent intent = new Intent("intent_message");
		intent.putExtra("key_message", _context.getString(messageResource));
		LocalBroadcastManager.getInstance(_context).sendBroadcast(intent);
    }

    /**
     * Runs against gpsDb only. A DS_MerPointsGPS row goes when it is older than _date and shares
     * no bit with the mask. For example, with mask 6, state 4 is kept (4&6=4) and state 1 is
     * deleted. The raw tables compare Time with _date in epoch milliseconds.
     */
    private void deleteGpsTracks(SQLiteDatabase db, SQLiteDatabase gpsDb) {
    	DbHelper.execSQL(gpsDb,"DELETE FROM DS_MerPointsGPS WHERE pDate < ? AND (State & ?) = 0",
                _date,
                _allDBMask);
    	DbHelper.execSQL(gpsDb,"DELETE FROM RawGPS WHERE Time < ?",
                _date.getTime());
    	DbHelper.execSQL(gpsDb,"DELETE FROM RawACC WHERE Time < ?",
                _date.getTime());
    	DbHelper.execSQL(gpsDb,"DELETE FROM Log WHERE Time < ?",
                _date.getTime());	
    }

    /**
     * FacesFids rows dated before _date are removed.
     */
    private void deleteFacesFids(SQLiteDatabase db){
		DbHelper.execSQL(db,"DELETE FROM FacesFids WHERE Date < ?",
				_date);
	}

	/**
	 * Serializable, so it can be passed, for example in an Intent extra. Fields are
	 * package-private and read directly by the cleaner.
	 */
	public static class Params implements Serializable {
		int period;
		int otherPeriod;
		int eventsPeriod;
		int photosPeriod;
		int allDBMask;

		public Params(int period, int otherPeriod, int eventsPeriod,
				int photosPeriod, int allDBMask) {
			// period and otherPeriod are made non-negative, but eventsPeriod and photosPeriod keep
			// their sign.
			this.period = Math.abs(period);
			this.otherPeriod = Math.abs(otherPeriod);
			this.eventsPeriod = eventsPeriod;
			this.photosPeriod = photosPeriod;
			this.allDBMask = allDBMask;

			// Caps the other-documents and photo periods at the own period. For example, period
			// 30, otherPeriod -45 and photosPeriod 60 become 30, 30 and 30. This makes their
			// cutoffs no earlier than _date.
			if (this.otherPeriod > this.period) {
				this.otherPeriod = this.period;
			}

			if (this.photosPeriod > this.period) {
				this.photosPeriod = this.period;
			}
		}
	}
}
