/*
 * Records sync sessions into SQLite tables. startSync inserts a session row, keeps its row id, and
 * saves the start time, an uptime mark and the caller's cumulative traffic counters. finishSync
 * writes a result row that holds the byte deltas and the elapsed seconds measured against that
 * baseline. message writes a log row for each message, tagged with the same session id. Every
 * method catches and logs its own exceptions instead of throwing, so a failed write leaves the
 * sync running.
 */
package ru.pelraro.android.optimum.sync.util;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.TrafficStats;
import android.os.Binder;
import android.os.SystemClock;

import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.sync.core.Message;
import ru.pelraro.android.optimum.sync.log.Logger;

public class SyncLog
{
	/**
	 * Holds -1 until startSync's insert succeeds, so rows written before that, or after a failed
	 * start, carry -1 as their session id.
	 */
	private int _id = -1;
	private SQLiteDatabase _db;
	private long _inBytes;
	private long _outBytes;
	private Date _dateStart;
	private long _startUptime;
	
	public enum SyncResults
	{
		Unknown(0),
		Success(1),
		Errors(2),
		Failed(3);
		
		private int _code;
		private SyncResults(int code)
		{
			_code = code;
		}
		
		public int code()
		{
			return _code;
		}
		
		/**
		 * Does a linear search over the constants; any code without a match, such as 7, falls back
		 * to Unknown.
		 */
		public static SyncResults getByCode(int code)
		{
			for (SyncResults value : SyncResults.values())
			{
				if (value.code() == code)
					return value;
			}
			
			return Unknown;
		}
	};
	
	public SyncLog(SQLiteDatabase db)
	{
		_db = db;		
	}
	
	public void startSync(int index, int syncType, boolean full, boolean auto, NetworkUtils.ChannelType chtype)
	{
		_dateStart = DateUtils.now();
		_startUptime = SystemClock.uptimeMillis();
		// These are cumulative counters, kept only as a baseline that finishSync subtracts from.
		_inBytes = TrafficStats.getUidRxBytes(Binder.getCallingUid());
		_outBytes = TrafficStats.getUidTxBytes(Binder.getCallingUid());
		
		SQLiteStatement st = null;
		try
		{
			st = _db.compileStatement("INSERT INTO DS_SyncSession " + 
					"(SyncType, StartDate, isFull, isAuto, DatabaseIndex, ChannelType, RecordState," + 
					"StartDateUTC)" +
					"VALUES (?,?,?,?,?,?,?,?)");

			st.bindLong(1, syncType);
			st.bindDouble(2, DateUtils.to(_dateStart));
			st.bindLong(3, full ? 1 : 0);
			st.bindLong(4, auto ? 1 : 0);
			st.bindLong(5, index);
			st.bindLong(6, chtype.code());
			st.bindLong(7, 4);
			st.bindDouble(8, DateUtils.to(DateUtils2.toUTC(_dateStart)));
			
			// The row id of the new session is narrowed to int and used as the sid in later result
			// and log rows.
			_id = (int) st.executeInsert();
		}
		catch (Exception e)
		{
			Logger.error("SyncLog", "Start sync logging failed", e);
		}
		finally
		{
			if (st != null)
				st.close();
		}
	}
	
	public void finishSync(SyncResults results)
	{
		// Gives the traffic since startSync; for example, a baseline of 5000 and a current count
		// of 12000 give 7000.
		long in = TrafficStats.getUidRxBytes(Binder.getCallingUid()) - _inBytes;
		long out = TrafficStats.getUidTxBytes(Binder.getCallingUid()) - _outBytes;		
		
		SQLiteStatement st = null;
		try
		{
			st = _db.compileStatement("INSERT INTO DS_SyncResults " + 
					"(sid, DateStart, DateEnd, SyncResult, InBytes, OutBytes, RecordState, Duration)" +
					"VALUES (?,?,?,?,?,?,?,?)");

			st.bindLong(1, _id);
			st.bindDouble(2, DateUtils.to(_dateStart));
			st.bindDouble(3, DateUtils.to(DateUtils.now()));
			st.bindLong(4, results.code());
			st.bindLong(5, in);
			st.bindLong(6, out);
			st.bindLong(7, 4);
			// Uses elapsed uptime rather than the wall clock and truncates to whole seconds, so
			// 2500 ms is stored as 2.
			st.bindLong(8, (int)(SystemClock.uptimeMillis() - _startUptime) / 1000L);
 
			st.execute();			
		}
		catch (Exception e)
		{
			Logger.error("SyncLog", "Finish sync logging failed", e);
		}
		finally
		{
			if (st != null)
				st.close();
		}		
	}
	
	public void message(Message message)
	{
		SQLiteStatement st = null;
		try
		{
			st = _db.compileStatement("INSERT INTO DS_SyncLogs " + 
					"(time, message, sid, severity, command, records, size, isFull)" +
					" VALUES (?, ?, ?, ?, ?, ?, ?, ?)");

			st.bindDouble(1, DateUtils.to(DateUtils.now()));
			st.bindString(2, message.getText());
			st.bindLong(3, _id);
			// Stores the ordinal, so reordering the severity constants would change the meaning of
			// rows already stored.
			st.bindLong(4, message.getSeverity().ordinal());
			st.bindLong(5, message.getCode());
			st.bindLong(6, message.getRecords());
			st.bindLong(7, message.getSize());
			st.bindLong(8, message.isFull() ? 1 : 0);

			st.execute();
		}
		catch (Exception e)
		{
			Logger.error("SyncLog", "Message sync logging failed", e);
		}
		finally
		{
			// Closing in finally releases the compiled statement even when binding or execution
			// throws.
			if (st != null)
				st.close();
		}		
	}
	
	public long getSessionId()
	{
		return _id;
	}
}
