/*
 * Stores a message's history entry in DS_Messages_History, with the Message passed as the id
 * supplying MasterFID and mID. Only put carries logic: it writes one row with REPLACE, with the
 * change date converted by DateUtil and the entry's comment, status, state and fID.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.io.InvalidClassException;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.Message;
import ru.pelraro.android.optimum.logic.MessageHistory;
import ru.pelraro.android.optimum.persistent.ReflectionMapper;

/**
 * Текущий статус сообщения. UPDATE.
 *
 */
public class MessageHistoryMapper extends ReflectionMapper<MessageHistory> {

	@Override
	protected String getFetchQuery() {
		return "";
	}

	@Override
	protected Object[] getParameters(Object id) {
		return new Object[]{};
	}

	public MessageHistoryMapper() throws SecurityException, NoSuchMethodException, InvalidClassException {
	}
	
	@Override
	public void put(SQLiteDatabase db, MessageHistory history, Object id) throws SQLiteException, IOException {
		Message msg = (Message)id;
		
		// Set before binding, so column 6 always receives 2 whatever state the entry held.
		history.setState(2);
		SQLiteStatement s = null;
		try {
    	    s = db.compileStatement(
    	    		"REPLACE INTO DS_Messages_History " +
    	    		"(MasterFID, mID, ChangeDate, Comment, Status, fState, fID)" +
    	    		"VALUES (?,?,?,?,?,?,?)");
    	    s.bindLong(1, msg.masterFID());
    	    s.bindLong(2, msg.id());
    	    s.bindDouble(3, DateUtil.to(history.changeDate()));
    	    s.bindString(4, history.comment());
    	    s.bindLong(5, history.status());
    	    s.bindLong(6, history.state());
    	    s.bindLong(7, history.fID());
    	    
    	    s.execute();
		}
		catch (Exception e) {
			// Every failure is logged and rethrown, so callers can tell whether the row was
			// stored.
			Logger.error("MessageHistoryMapper", "put failed", e);
			// SQLite errors pass through unchanged. Any other failure, such as a null comment
			// rejected by bindString, becomes an IOException that holds only the original's text
			// and not its cause.
			if (e instanceof SQLiteException) {
				throw (SQLiteException) e;
			}
			throw new IOException(e.toString());
		}
		finally {
			if (s != null) {
				s.close();
			}
		}
	}
}
