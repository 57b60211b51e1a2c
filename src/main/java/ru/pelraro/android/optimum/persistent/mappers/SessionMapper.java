/*
 * Reads and writes sync sessions in DS_SyncSession. fetchObject turns a row from FETCH into a
 * Session. put either inserts a new row, letting SQLite choose the id and copying it back into the
 * session, or replaces the row with a known id. Type is stored as its enum ordinal, and the three
 * flags use 0 for true, with the same encoding in both directions.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.persistent.DbMapper;
import ru.pelraro.android.optimum.sync.SyncProcess;
import ru.pelraro.android.optimum.sync.common.Session;

/**
 * Маппер для записи сессии обмена
 *
 */


public class SessionMapper extends DbMapper<Session> {
	
	public SessionMapper() {
		
	}
	
	/**
	 * databaseIndex is written by put but not selected here, so fetchObject does not read it.
	 */
	private static final String FETCH = "SELECT id, type, start, end, isSuccess, isFull, isAuto " +
											"FROM DS_SyncSession " +
											"WHERE id = ?";	

	private static final String INSERT = "INSERT INTO DS_SyncSession " +
									"(type, start, end, isSuccess, isFull, isAuto, databaseIndex) " +
									"VALUES (?, ?, ?, ?, ?, ?, ?)";
	
	private static final String REPLACE = "REPLACE INTO DS_SyncSession " +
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
	public Session fetchObject(Cursor cursor, SQLiteDatabase db) {
		Session session = new Session(false, null);
		session.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
		// The stored ordinal indexes SyncProcess.Type.values(), so reordering the enum changes
		// what old rows mean, and an out-of-range value throws.
		SyncProcess.Type type =
			SyncProcess.Type.values()[cursor.getInt(cursor.getColumnIndexOrThrow("type"))];
		session.setType(type);
		session.setStart(DateUtil.from(cursor.getDouble(cursor
				.getColumnIndexOrThrow("start"))));
		session.setEnd(DateUtil.from(cursor.getDouble(cursor
				.getColumnIndexOrThrow("end"))));
		// 0 means true, matching what put writes.
		session.setSuccess(cursor.getInt(cursor.getColumnIndexOrThrow("isSuccess")) == 0);
		session.setFull(cursor.getInt(cursor.getColumnIndexOrThrow("isFull")) == 0);
		session.setAuto(cursor.getInt(cursor.getColumnIndexOrThrow("isAuto")) == 0);
		return session;
	}


	@Override
	public void put(SQLiteDatabase db, Session object, Object id) throws SQLiteException, IOException {
		// The session's own id takes priority. Otherwise an Integer or Long id argument is used,
		// and any other id leaves -1, which selects INSERT.
		long idToInsert = -1;
		if(object.getId() != -1) {
			idToInsert = object.getId(); 
		} else {
			if(id instanceof Integer) {
				idToInsert = (Integer) id;
			} else if(id instanceof Long) {
				idToInsert = (Long) id;
			}
		}
		int index = 1;
		SQLiteStatement insert;
		// With REPLACE the id takes parameter 1, so the shared bindings below start at 2; with
		// INSERT they start at 1.
		if(idToInsert != -1) {
			insert = db.compileStatement(REPLACE);
			insert.bindLong(index++, idToInsert);
		} else {
			insert = db.compileStatement(INSERT);
		}
		if(object.getType() == null) {
			Logger.error("SessionMapper", "Session's type could not be null");
			return;
		}
		insert.bindLong(index++, object.getType().ordinal());
		// A missing start or end is stored as 0.
		insert.bindDouble(index++, object.getStart() != null ? DateUtil.to(object.getStart()) : 0);
		insert.bindDouble(index++, object.getEnd() != null ? DateUtil.to(object.getEnd()) : 0);
		insert.bindLong(index++, object.isSuccess() ? 0 : 1);
		insert.bindLong(index++, object.isFull() ? 0 : 1);
		insert.bindLong(index++, object.isAuto() ? 0 : 1);
		insert.bindLong(index++, object.getDatabaseIndex());
		// Only the INSERT path writes the new row id back into the session, so a later put of the
		// same session goes through REPLACE.
		if (idToInsert == -1) {
			final long newId = insert.executeInsert();
			Logger.info("SessionMapper", String.format("New session inserted %d", newId));
			object.setId(newId);
		} else {
			insert.execute();
		}
	}

}
