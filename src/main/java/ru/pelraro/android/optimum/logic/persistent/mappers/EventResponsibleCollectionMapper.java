/*
 * Loads and saves the list of responsibles assigned to one event, keyed by an Event. getParameters
 * turns the event into event id, author id and client id, the same three values used by the fetch
 * WHERE clause and by the DELETE in put. Saving replaces the event's whole assignment set: put
 * deletes every matching row, then writes one row per list item with a single compiled statement.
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
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.logic.events.EventResponsible;
import ru.pelraro.android.optimum.logic.events.EventResponsibleCollection;
import ru.pelraro.android.optimum.logic.events.EventStatus;

public class EventResponsibleCollectionMapper extends ReflectionMapper<EventResponsibleCollection>{

	public EventResponsibleCollectionMapper()
			throws SecurityException, NoSuchMethodException,
			InvalidClassException {
		// One materializer is built here and reused for every row in fetchObject.
		_items = new Materializer(EventResponsible.class);
	}

	@Override
	protected String getFetchQuery() {
		// The LEFT JOIN keeps assignments that have no DS_Faces row; ClientName is then null.
		return "SELECT " +
				"ea.AuthorId as AuthorId, " +
				"ea.EvId as EventId, " +
				"ea.EventClientId as ClientId, " +
				"ea.MasterFid as fID, " +
				"f.fShortName as ClientName " +
				"FROM DS_EventsAssignments ea " +
				"LEFT JOIN DS_Faces f on ea.MasterFID = f.fID " +
				"WHERE ea.EvID = ? AND ea.AuthorID = ? AND ea.EventClientID = ? ";
	}
	
	protected String getUpdateQuery() {
		return "REPLACE INTO DS_EventsAssignments " +
			   "( AuthorID, " +
			   "evID, " +
			   "MasterFid, " +
			   "EventClientId, " +
			   "LastEventStatus, " +
			   "LastActionDate" +
			   ")" +
			   "VALUES (" +
			   "?, ?, ?, ?, ?, ?" + 
			   ") ";
	}

	@Override
	protected Object[] getParameters(Object id) {
		Event event = (Event)id;
		return new Object[] { event.id(), event.getAuthorId(), event.getClientId() };
	}
	
	@Override
	public EventResponsibleCollection fetchObject(Cursor cursor,
			SQLiteDatabase dbase) {
		// The do-while reads the current row before advancing, so the cursor must already sit on
		// the first row. Each row becomes one EventResponsible.
		EventResponsibleCollection list = super.fetchObject(cursor, dbase);
		do {
			list.add((EventResponsible)_items.materializeInstance(cursor));
		} while (cursor.moveToNext());
		
		return list;
	}
	
	@Override
	public void put(SQLiteDatabase dbase, EventResponsibleCollection list,
			Object id) throws SQLiteException, IOException {
		Event event = (Event)id;
		// Deleting first means items missing from the list disappear from the table, not just the
		// ones present being overwritten.
		DbHelper.execSQL(dbase, 
				"DELETE FROM DS_EventsAssignments " +
				"WHERE EvID = ? AND AuthorID = ? AND EventClientID = ?",
				getParameters(id));

		SQLiteStatement updateStatement = 
			dbase.compileStatement(getUpdateQuery());
		
		for (EventResponsible item : list) {
			EventStatus status = item.getLastStatus();
			
			updateStatement.bindLong(1, item.getAuthorId());
			updateStatement.bindLong(2, item.getEventId());
			updateStatement.bindLong(3, item.id());
			// EventClientId comes from the event's client object, while MasterFid comes from each
			// item's own id.
			updateStatement.bindLong(4, event.getClient().id());
			// Without a last status, LastEventStatus is stored as -1 and LastActionDate as 0.
			updateStatement.bindLong(5, status != null ? status.getStatusId() : -1);
			updateStatement.bindDouble(6, status != null ? DateUtils.to(status.getActionDate()) : 0);

			updateStatement.execute();
			// Bindings are cleared after each row, so no value from one item carries over into the
			// next.
			updateStatement.clearBindings();
		}

		updateStatement.close();
	}
	
	private Materializer _items;

}
