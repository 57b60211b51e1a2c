/*
 * Records sync sessions in SQLite. startSync inserts a DS_SyncSession row and keeps its generated
 * id. message writes DS_SyncLogs rows tagged with that id. finishSync writes a DS_SyncResults row
 * with start and end times and the traffic used since startSync. startSync must run first;
 * otherwise _id stays -1 and the start date is unset. Database errors are logged rather than
 * thrown.
 */
package ru.pelraro.android.optimum.sync.common;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.TrafficStats;
import android.os.Binder;

import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.sync.core.Message;
import ru.pelraro.android.optimum.sync.log.Logger;
import ru.pelraro.android.optimum.sync.process.SyncProcess;
import ru.pelraro.android.optimum.sync.util.NetworkUtils;

public class SyncLog {

	/**
	 * Outcome stored as an int in DS_SyncResults.SyncResult; code() gives that int.
	 */
	public enum SyncResults {
		Unknown(0),
		Success(1),
		Errors(2),
		Failed(3);
		
		private int _code;
		
		private SyncResults(int code) {
			_code = code;
		}
		
		public int code() {
			return _code;
		}
		
		/**
		 * Linear search by stored code; an unmatched code such as 7 yields Unknown instead of
		 * throwing.
		 */
		public static SyncResults getByCode(int code) {
			SyncResults[] values = values();
			for (SyncResults value : values) {
				if (value.code() == code) {
					return value;
				}
			}
			
			return Unknown;
		}
	}
	
	/**
	 * Value written to the RecordState column of the session and result rows.
	 */
	private static final int REC_STATE = 4;

	private SQLiteDatabase _db;
	
	/**
	 * Идентификатор сессии в базе данных.
	 */
	private int _id = -1;

	/**
	 * Начало сессии.
	 */
	private Date _dateStart;	

	/**
	 * Принято (байты).
	 */
	private long _inBytes;
	
	/**
	 * Отправлено (байты).
	 */
	private long _outBytes;
	
	public SyncLog(SQLiteDatabase db) {
		_db = db;
	}
	
	public void startSync(int databaseIndex, SyncProcess.Type syncType, boolean isFull, boolean isAuto, NetworkUtils.ChannelType channelType) {

		_dateStart = DateUtils.now();
		// Snapshots of cumulative per-UID traffic counters; finishSync subtracts them, e.g. 5000
		// received now minus 3000 at start gives 2000 for the session.
		_inBytes = TrafficStats.getUidRxBytes(Binder.getCallingUid());
		_outBytes = TrafficStats.getUidTxBytes(Binder.getCallingUid());
		
		 SQLiteStatement stmt = null;
		try {
			stmt = _db.compileStatement("INSERT INTO DS_SyncSession (SyncType, StartDate, isFull, isAuto, DatabaseIndex, ChannelType, RecordState)" +
					"VALUES (?,?,?,?,?,?,?)");
			// Sync type is stored as its enum ordinal, so reordering that enum changes the meaning
			// of stored rows.
			stmt.bindLong(1, syncType.ordinal());
			stmt.bindDouble(2, DateUtils.to(_dateStart));
			stmt.bindLong(3, isFull ? 1 : 0);
			stmt.bindLong(4, isAuto ? 1 : 0);
			stmt.bindLong(5, databaseIndex);
			stmt.bindLong(6, channelType.code());
			stmt.bindLong(7, REC_STATE);
			// executeInsert returns the new rowid, narrowed to int and used as sid by finishSync
			// and message; if an exception occurs, _id keeps its previous value, -1 initially.
			_id = (int) stmt.executeInsert();	        	 

		} catch (Exception ex) {
			Logger.error("SyncLog", "Start sync logging failed", ex);
		}
		finally {
			if (stmt != null)
				stmt.close();
		}
		
	}
	
	public void finishSync(SyncResults syncResult) {
		
		long inBytes = TrafficStats.getUidRxBytes(Binder.getCallingUid()) - _inBytes;
		long outBytes = TrafficStats.getUidTxBytes(Binder.getCallingUid()) - _outBytes;
		
		SQLiteStatement stmt = null;
		try {
			stmt = _db.compileStatement("INSERT INTO DS_SyncResults (sid, DateStart, DateEnd, SyncResult, InBytes, OutBytes, RecordState)" +
					    "VALUES (?,?,?,?,?,?,?)");
	        						
			// Links this result row to the session row that startSync created.
			stmt.bindLong(1, _id);
			stmt.bindDouble(2, DateUtils.to(_dateStart));
			stmt.bindDouble(3, DateUtils.to(DateUtils.now()));
			stmt.bindLong(4, syncResult.code());
			stmt.bindLong(5, inBytes);
			stmt.bindLong(6, outBytes);
			stmt.bindLong(7, REC_STATE);
			stmt.execute();
		}
		catch (Exception ex) {
			Logger.error("SyncLog", "Finish sync logging failed", ex);			
		} finally {
			if (stmt != null)
				stmt.close();	        
		}
	}	

	/**
	 * Дополнительное сообщение.
	 */
	public void message(Message msg) {
		
		SQLiteStatement stmt = null;			            	
		try {
			stmt = _db.compileStatement("INSERT INTO DS_SyncLogs (time, message, sid, severity, command, records, size, isFull) VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
			stmt.bindDouble(1, DateUtils.to(DateUtils.now()));
			stmt.bindString(2, msg.getText());
			stmt.bindLong(3, _id);
			// Severity is stored by ordinal, so its enum order must stay stable.
			stmt.bindLong(4, msg.getSeverity().ordinal());
			stmt.bindLong(5, msg.getCode());
			stmt.bindLong(6, msg.getRecords());
			stmt.bindLong(7, msg.getSize());
			stmt.bindLong(8, msg.isFull() ? 1 : 0);
			stmt.execute();
		} catch (Exception ex) {
			Logger.error("SyncLog", "Message sync logging failed", ex);
		} finally {
			if (stmt != null)
				stmt.close();
		}
	}
	
	/**
	 * Returns -1 until startSync has inserted the session row.
	 */
	public long getSessionId() {
		return _id;
	}
}
