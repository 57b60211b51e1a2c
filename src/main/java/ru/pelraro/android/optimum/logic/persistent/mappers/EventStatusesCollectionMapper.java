/*
 * Reads and rewrites the status history of one event responsible, keyed by an EventResponsible.
 * getParameters yields author, event, master face (the responsible's id) and client, in the order
 * that both the fetch WHERE clause and the delete expect. fetchObject collects one EventStatus per
 * row, sorted by ActionDate. put deletes the rows for that key, then writes every list item
 * through one compiled REPLACE statement.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.io.InvalidClassException;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.persistent.Materializer;
import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.events.EventResponsible;
import ru.pelraro.android.optimum.logic.events.EventStatus;
import ru.pelraro.android.optimum.logic.events.EventStatusesCollection;

public final class EventStatusesCollectionMapper extends ReflectionMapper<EventStatusesCollection>{

	public EventStatusesCollectionMapper()
			throws SecurityException, NoSuchMethodException,
			InvalidClassException {
		this._materializer = new Materializer(EventStatus.class);
	}
		
	@Override
	protected Object[] getParameters(Object id) {
		// The order of this array must match the placeholders: AuthorID, EvID, MasterFid,
		// EventClientID.
		EventResponsible responsible = (EventResponsible)id;
		
		int authorID = responsible.getAuthorId();
		int eventID = responsible.getEventId();
		int masterFID = responsible.id();
		int clientID = responsible.getClientId();
		
		return new Object[] { authorID, eventID, masterFID, clientID };
	}
	
	@Override
	public EventStatusesCollection fetchObject(Cursor cursor, SQLiteDatabase dbase) {
		EventStatusesCollection result = super.fetchObject(cursor, dbase);
		// As with the other collection mappers, the cursor must already be on a row. Rows that
		// materialize to null are skipped rather than added.
		do {
			EventStatus item = (EventStatus)_materializer.materializeInstance(cursor);
			if (item != null)
				result.add(item);
		} while (cursor.moveToNext());
		
		return result;
	}
	
	@Override
	public void put(SQLiteDatabase dbase, EventStatusesCollection list,	Object id) throws SQLiteException, IOException {
		
		// Only rows with the exact MasterFid are deleted. Rows stored with MasterFid -1, which the
		// fetch query also returns, are left in place.
		String deleteQuery =
			"DELETE FROM DS_EventsActions " +
			"WHERE AuthorID = ? AND " +
			"      EvID = ? AND " +
			"      MasterFid = ? AND " +
			"      EventClientID = ? ";
		
		DbHelper.execSQL(dbase, deleteQuery, getParameters(id));

		SQLiteStatement updateStatement = 
			dbase.compileStatement(getUpdateQuery());
		
		for (EventStatus item : list) {
			
			updateStatement.bindLong(1, item.getAuthorId());
			updateStatement.bindLong(2, item.getEventId());
			// MasterFid is written from the status's own agent id, not from the responsible used
			// as the delete key.
			updateStatement.bindLong(3, item.getAgentId());
			updateStatement.bindLong(4, item.getClientId());
			updateStatement.bindLong(5, item.getStatusId());
			updateStatement.bindDouble(6, DateUtils.to(item.getActionDate()));
			// SQLiteStatement.bindString rejects null, so every status must carry a non-null
			// comment.
			updateStatement.bindString(7, item.getComment());
			updateStatement.bindLong(8, item.getState());
			updateStatement.bindLong(9, item.getCommentAgent());

			updateStatement.execute();
			updateStatement.clearBindings();
		}

		updateStatement.close();
	}
	
	private String getUpdateQuery() {
		// REPLACE INTO overwrites any row that conflicts on the table's unique constraints instead
		// of failing.
		return "REPLACE INTO DS_EventsActions " +
			   "(AuthorID, EvID, MasterFid, EventClientID, EventStatus, ActionDate, Comment, State, CommentAgent) " +
			   "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?) ";
	}

	private final Materializer _materializer;
	
	@Override
	protected String getFetchQuery() {
		return "SELECT AuthorID, " +
			   "       EvID, " +
			   "       MasterFid, " +
			   "       CommentAgent, " +
			   "       EventClientID, " +
			   "       EventStatus, " +
			   "       ActionDate, " +
			   "       Comment, " +
			   "      State FROM DS_EventsActions " +
			   "WHERE AuthorID = ? AND " +
			   "      EvID = ? AND " +
			   "      (MasterFid = ? OR MasterFid = -1) AND " +
			   "      EventClientID = ? " + 
			   "ORDER BY ActionDate ";
	}
}
