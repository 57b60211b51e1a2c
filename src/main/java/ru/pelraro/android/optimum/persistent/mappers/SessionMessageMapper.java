/*
 * Maps sync-log messages to rows of DS_SyncLogs. fetchObject turns one cursor row into a
 * MessageSyncLog with its session id. put writes one back, choosing between a plain insert and a
 * replace of a known id. Times are stored as doubles through DateUtil in both directions.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.util.Date;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.persistent.DbMapper;
import ru.pelraro.android.optimum.sync.Message;
import ru.pelraro.android.optimum.sync.common.MessageSyncLog;

public class SessionMessageMapper extends DbMapper<MessageSyncLog> {

	private static final String _tag = "SessionMessageMapper";
	
	/**
	 * Reads only id, time, message and sid; severity, command, records, size and isFull are
	 * written by put but are not read back by fetchObject.
	 */
	private static final String FETCH  = "SELECT id, time, message, sid FROM DS_SyncLogs WHERE id = ?";
	private static final String INSERT = "INSERT INTO DS_SyncLogs "
										+"      (time, message, sid, severity, " 
										+"command, records, size, isFull) "
										+"VALUES" 
										+"    (?, ?, ?, ?, ?, ?, ?, ?)";
	/**
	 * Same columns as INSERT with id first, so every later binding position shifts by one.
	 */
	private static final String REPLACE = "REPLACE INTO DS_SyncLogs (id, time, message, sid, severity, "
																+ "command, records, size, isFull) "
				+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
	
	@Override
	protected String getFetchQuery() {
		return FETCH;
	}

	@Override
	protected Object[] getParameters(Object id) {
		return new Object[] {id};
	}

	@Override
	public MessageSyncLog fetchObject(Cursor c, SQLiteDatabase db) {
		
		// Columns are looked up by name, so their order in FETCH does not matter here; a missing
		// column makes getColumnIndexOrThrow throw IllegalArgumentException.
		Message message = new Message(c.getString(c.getColumnIndexOrThrow("message")));
		
		Date d = DateUtil.from(c.getDouble(c.getColumnIndexOrThrow("time")));
		
		MessageSyncLog messageLog
		 = new MessageSyncLog(c.getInt(c.getColumnIndexOrThrow("id")), d, message);
		
		messageLog.setSessionId(c.getLong(c.getColumnIndexOrThrow("sid")));
		
		return messageLog;
	}

	/**
	 * The row id resolves in priority order: the log's own id if it is not -1, else the id
	 * argument if it is an Integer or Long, else -1. For example, getId() of -1 and an id of Long
	 * 42 give existId 42 and the REPLACE path. Any other argument type counts as no id.
	 */
	@Override
	public void put(SQLiteDatabase db, MessageSyncLog messageLog, Object id)
			throws SQLiteException, IOException {

		long existId = -1;
		
		if (messageLog.getId() != -1) {
			existId = messageLog.getId();
		} else if (id instanceof Integer) {
			existId = ((Integer) id).intValue();
		} else if (id instanceof Long) {
			existId = ((Long) id).longValue();
		}
		
		SQLiteStatement statement = null;
		
		// p is the next 1-based bind index; on the REPLACE path it is 2 after binding id, so time
		// goes to the second placeholder, while on the INSERT path time goes to the first.
		int p = 1;
		if (existId != -1) {
			statement = db.compileStatement(REPLACE);
			statement.bindLong(p++, existId);
			
		} else { 
			statement = db.compileStatement(INSERT);
		}
		
		statement.bindDouble(p++, DateUtil.to(messageLog.getTime()));
		
		Message message = messageLog.getMessage();
		// Each check below logs and returns without executing, so a log with no Message, no
		// session (-1) or no severity is not written and its id stays unchanged.
		if (message == null) {
			Logger.error(_tag, "Message's sync message could not be null");
			return;
		}
		
		statement.bindString(p++, message.getText());
		
		if (messageLog.getSessionId() == -1) {
			Logger.error(_tag, "Message have to be associated with a session");
			return;
		}
		statement.bindLong(p++, messageLog.getSessionId());
		
		
		Message.Severity sev = message.getSeverity();
		if (sev == null) {
			Logger.error(_tag, "Message's sync message have to have severity");
			return;
		}
		// Severity is stored as its enum ordinal, so reordering the Message.Severity constants
		// changes the meaning of rows already stored.
		statement.bindLong(p++, sev.ordinal());
		statement.bindLong(p++, message.getCode());
		statement.bindLong(p++, message.getRecords());
		statement.bindLong(p++, message.getSize());
		// isFull is stored as 0 when the message is full and 1 otherwise.
		statement.bindLong(p++, (message.isFull() ? 0 : 1));
		
		// Only the insert path gets a new row id; it is copied back into the log so that a later
		// put takes the REPLACE path.
		if (existId == -1) {
			long retId = statement.executeInsert();
			messageLog.setId(retId);
	    } else {
	    	statement.execute();
	    }		
	}
}
