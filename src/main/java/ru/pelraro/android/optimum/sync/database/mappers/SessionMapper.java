/*
 * Maps Session objects to and from rows of DS_SyncSession. fetchObject rebuilds a Session from a
 * cursor produced by FETCH with the id from getParameters. put writes a Session back, using INSERT
 * for a new session and REPLACE for a known id. The type is stored as its ordinal, dates as
 * doubles through DateUtils, and flags as 1 or 0.
 */
package ru.pelraro.android.optimum.sync.database.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbMapper;
import ru.pelraro.android.optimum.sync.process.SyncProcess;
import ru.pelraro.android.optimum.sync.common.Session;

public class SessionMapper extends DbMapper<Session>{
	
	private static final String FETCH = 
			"SELECT id, type, start, end, isSuccess, isFull, isAuto " +
			"FROM DS_SyncSession " +
			"WHERE id = ?";

	private static final String INSERT = 
			"INSERT INTO DS_SyncSession " +
			"(type, start, end, isSuccess, isFull, isAuto, databaseIndex) " +
			"VALUES (?, ?, ?, ?, ?, ?, ?)";

	private static final String REPLACE = 
			"REPLACE INTO DS_SyncSession " +
			"(id, type, start, end, isSuccess, isFull , isAuto, databaseIndex) " +
			"VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
	
	@Override
	protected String getFetchQuery() {
		return FETCH;
	}

	@Override
	protected Object[] getParameters(Object id) {
		return new Object[]{id};
	}

	@Override
	public Session fetchObject(Cursor c, SQLiteDatabase db) {
		SyncProcess.Type type;
		// databaseIndex is not among the selected columns, so fetched sessions keep -1 there.
		Session s = new Session(-1, false, null);
		
		s.setId(c.getInt(c.getColumnIndexOrThrow("id")));
		// The stored ordinal indexes into the enum's constants, so reordering SyncProcess.Type
		// changes how existing rows read back, and an ordinal outside the range throws.
		type = SyncProcess.Type.values()[c.getInt(c.getColumnIndexOrThrow("type"))];
		s.setType(type);
		s.setStart(DateUtils.from(c.getDouble(c.getColumnIndexOrThrow("start"))));
		s.setEnd(DateUtils.from(c.getDouble(c.getColumnIndexOrThrow("end"))));
		s.setSuccess(c.getInt(c.getColumnIndexOrThrow("isSuccess")) == 1 ? true : false);
		s.setFull(c.getInt(c.getColumnIndexOrThrow("isFull")) == 1 ? true : false);
		s.setAuto(c.getInt(c.getColumnIndexOrThrow("isAuto")) == 1 ? true : false);
		
		return s;
	}

	@Override
	public void put(SQLiteDatabase db, Session o, Object id)
					throws SQLiteException, IOException {
		long sessionId = -1;
		int index = 1;
		SQLiteStatement statement;
		
		// The session's own id wins. Otherwise an Integer or Long argument is used, and any other
		// argument leaves -1, which selects INSERT.
		if (o.getId() != -1)
			sessionId = o.getId();
		else if (id instanceof Integer)
			sessionId = (Integer)id;
		else if (id instanceof Long)
			sessionId = (Long)id;

		if (sessionId != -1) {
			statement = db.compileStatement(REPLACE);
			// With REPLACE the id takes parameter 1 and shifts the rest by one: type binds at 2
			// and databaseIndex at 8, against 1 and 7 for INSERT.
			statement.bindLong(index++, sessionId);
		}
		else {
			statement = db.compileStatement(INSERT);
		}
		
		if (o.getType() == null) {
			Logger.error("SessionMapper", "Session's type could not be null");
			// Returns before any statement runs, so a session without a type is not written.
			return;
		}
			
		statement.bindLong(index++, (o.getType()).ordinal());
		
		// A missing start or end is stored as 0 rather than NULL.
		statement.bindDouble(index++, o.getStart() != null ? DateUtils.to(o.getStart()) : 0);
		statement.bindDouble(index++, o.getEnd() != null ? DateUtils.to(o.getEnd()) : 0);

		statement.bindLong(index++, o.isSuccess() ? 1 : 0);
		statement.bindLong(index++, o.isFull() ? 1 : 0);
		statement.bindLong(index++, o.isAuto() ? 1 : 0);
		
		statement.bindLong(index++, o.getDatabaseIndex());
		
		if (sessionId == -1) {
			long session = statement.executeInsert();
			Logger.info("SessionMapper", String.format("New session inserted %d", session));
			// Only the insert path assigns an id, so a later put on the same object replaces this
			// row.
			o.setId(session);
		}
		else
			statement.execute();
	}

}
