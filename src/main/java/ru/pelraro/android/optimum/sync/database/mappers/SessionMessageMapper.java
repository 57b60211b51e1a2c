/*
 * Maps MessageSyncLog entries to and from rows of DS_SyncLogs. put writes a message's text, time,
 * session id, severity ordinal, code, record count, size and full flag. It uses INSERT for a new
 * entry and REPLACE when an id is known. fetchObject reads back only the id, time, text and
 * session id.
 */
package ru.pelraro.android.optimum.sync.database.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.util.Date;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbMapper;
import ru.pelraro.android.optimum.sync.core.Message;
import ru.pelraro.android.optimum.sync.common.MessageSyncLog;

public class SessionMessageMapper extends DbMapper<MessageSyncLog> {

	private static final String FETCH = 
			"SELECT id, time, message, sid FROM DS_SyncLogs WHERE id = ?";
	
	private static final String INSERT =
			"INSERT INTO DS_SyncLogs " +
			"      (time, message, sid, severity, command, records, size, isFull)" +
			" VALUES" +
			"    (?, ?, ?, ?, ?, ?, ?, ?)";

	private static final String REPLACE = 
			"REPLACE INTO DS_SyncLogs (id, time, message, sid, severity, command, records, size, isFull) " +
			"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
	
	@Override
	protected String getFetchQuery() {
		return FETCH;
	}

	@Override
	protected Object[] getParameters(Object id) {
		return new Object[]{id};
	}

	@Override
	public MessageSyncLog fetchObject(Cursor c, SQLiteDatabase db) {
		MessageSyncLog messageLog;
		// The message is rebuilt from its text alone. Severity, code, records, size and the full
		// flag are not selected, so they keep whatever the Message constructor gives them.
		Message message = new Message(c.getString(c.getColumnIndexOrThrow("message")));
		Date time = DateUtils.from(c.getDouble(c.getColumnIndexOrThrow("time")));
		messageLog = new MessageSyncLog(c.getLong(c.getColumnIndexOrThrow("sid")), time, message);
		messageLog.setId(c.getInt(c.getColumnIndexOrThrow("id")));
		
		return  messageLog;
	}

	@Override
	public void put(SQLiteDatabase db, MessageSyncLog o, Object id)
			throws SQLiteException, IOException {
		long logId = -1;
		int index = 1;
		SQLiteStatement statement;
		
		// Uses the same id choice as SessionMapper: the entry's own id first, then an Integer or
		// Long argument, and -1 selects INSERT.
		if (o.getId() != -1)
			logId = o.getId();
		else if (id instanceof Integer)
			logId = (Integer)id;
		else if (id instanceof Long)
			logId = (Long)id;

		if (logId != -1) {
			statement = db.compileStatement(REPLACE);
			// REPLACE binds the id first, so time goes to parameter 2 instead of 1 and every later
			// value shifts by one.
			statement.bindLong(index++, logId);
		}
		else {
			statement = db.compileStatement(INSERT);
		}

		statement.bindDouble(index++, DateUtils.to(o.getTime()));
		Message message = o.getMessage();
		// Each of the three checks below logs and returns before execution, so an entry that lacks
		// a message, a session id or a severity is not stored.
		if (message == null) {
			Logger.error("SessionMessageMapper", "Message's sync message could not be null");
			return;
		}
		statement.bindString(index++, message.getText());

		if (o.getSessionId() == -1) {
			Logger.error("SessionMessageMapper", "Message have to be associated with a session");
			return;
		}
		statement.bindLong(index++, o.getSessionId());
		
		Message.Severity severity = message.getSeverity();
		if (severity == null) {
			Logger.error("SessionMessageMapper", "Message's sync message have to have severity");
			return;
		}
		statement.bindLong(index++, severity.ordinal());
		statement.bindLong(index++, message.getCode());
		statement.bindLong(index++, message.getRecords());
		statement.bindLong(index++, message.getSize());
		statement.bindLong(index++, message.isFull() ? 1 : 0);

		if (logId == -1) {
			long count = statement.executeInsert();
			// executeInsert returns the new row id. It becomes the entry's id, so a later put
			// replaces the row rather than adding another.
			o.setId(count);
	    }
	    else {
	    	statement.execute();
	    }
	}

}
