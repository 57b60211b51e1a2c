/*
 * Saves an event and its dependent data in one SQLite transaction. The main row goes to DS_Events
 * and a companion row goes to DS_EventsCalendar. Attributes, files and comments go through three
 * child mappers held in a map keyed by class. An event without an id gets one above both the
 * author's largest stored id and the reserved id in DS_IDs before any value is bound. Reading is
 * left to the reflection-based base class, which uses the fetch query and the event/author key
 * parameters.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.io.InvalidClassException;
import java.util.HashMap;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.IDbMapper;
import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.EventOID;
import ru.pelraro.android.optimum.logic.FacesFidHelper;
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.logic.events.EventAttributes;
import ru.pelraro.android.optimum.logic.events.EventCommentsCollection;
import ru.pelraro.android.optimum.logic.events.EventFilesCollection;
import ru.pelraro.android.optimum.logic.log.Logger;

public class EventsMapper extends ReflectionMapper<Event>
{
	public EventsMapper()
			throws SecurityException, NoSuchMethodException, InvalidClassException
	{
		// One child mapper per event sub-collection, looked up by the collection's class through
		// the three private accessors below; each accessor's cast must match the type stored here.
		_mappers = new HashMap<Class<?>, IDbMapper<?>>(3);

		_mappers.put(EventAttributes.class, new EventsAttributesMapper());
		_mappers.put(EventFilesCollection.class, new EventFilesCollectionMapper());
		_mappers.put(EventCommentsCollection.class, new EventCommentsCollectionMapper());
	}

	@Override
	public void put(SQLiteDatabase db, Event event, Object key) throws SQLiteException, IOException
	{
		// Everything runs in one transaction; it commits only when setTransactionSuccessful is
		// reached, so an SQLiteException anywhere rolls the whole event back and is logged, then
		// rethrown to the caller.
		try
		{			
			db.beginTransaction();

			// The event row goes first, so an event with id 0 already carries its newly assigned
			// id when the child mappers receive it as their key.
			putEvent(db, event);

			if (event.attributes().isChanged())
			{
				attributes().put(db, event.attributes(), event);
			}

			// A deleted event writes its files and comments even if they are unchanged, and the
			// in-memory collections are cleared only after those writes.
			if (event.files().isChanged() || event.isDeleted())
			{
				files().put(db, event.files(), event);
			}

			if (event.comments().isChanged() || event.isDeleted())
			{
				comments().put(db, event.comments(), event);
			}

			if (event.isDeleted())
			{
				event.files().clear();
				event.comments().clear();
			}

			super.put(db, event, key);

			// Change flags are reset only after every write has succeeded; if an exception is
			// thrown, they stay set.
			event.setUnchanged();

			db.setTransactionSuccessful();
		}
		catch (SQLiteException e)
		{
			Logger.error(getClass().getSimpleName(), "put() failed", e);
			throw e;
		}
		finally
		{
			db.endTransaction();
		}
	}

	private EventFilesCollectionMapper files()
	{
		return (EventFilesCollectionMapper) _mappers.get(EventFilesCollection.class);
	}

	private EventCommentsCollectionMapper comments()
	{
		return (EventCommentsCollectionMapper) _mappers.get(EventCommentsCollection.class);
	}

	private EventsAttributesMapper attributes()
	{
		return (EventsAttributesMapper) _mappers.get(EventAttributes.class);
	}

	private void putEvent(SQLiteDatabase db, Event e)
	{
		SQLiteStatement st = null;
		try
		{
			st = db
					.compileStatement("REPLACE INTO DS_Events "
							+ "(AuthorID, EvID, EvDate, EvBeginDate, EvEndDate, EvType, "
							+ "EvStatus, EvClientID, EvSubject, EvText, MasterFID, ExID, "
							+ "EvSeverity, EvContact, State) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");

			// State code written to the row: 7 by default, 13 when deleted, 22 when changed and
			// read-only; deletion is checked first and wins over the read-only case.
			int state = 7;

			if (e.isDeleted())
			{
				state = 13;
			}
			else if (e.isChanged() && e.isReadOnly())
			{
				state = 22;
			}

			// An id of 0 means the event has no id yet; it receives the next one before EvID is
			// bound, so the calendar row written afterwards uses the same id.
			if (e.id() == 0)
			{
				e.setId(newEventId(db, e));
			}
			st.bindLong(1, e.getAuthorId());
			st.bindLong(2, e.id());
			st.bindDouble(3, DateUtils.to(e.getCreationDate()));
			st.bindDouble(4, DateUtils.to(e.getStartDate()));
			st.bindDouble(5, DateUtils.to(e.getEndDate()));
			st.bindLong(6, e.getType());
			st.bindLong(7, e.getStatus());
			st.bindLong(8, FacesFidHelper.getRealFid(e.getClient().id()));
			st.bindString(9, e.getSubject());
			st.bindString(10, e.getText());
			st.bindLong(11, e.getResponsiblePersonId());
			st.bindString(12, e.exId());
			st.bindLong(13, e.getImportance());
			st.bindLong(14, e.getContactPerson().id());
			st.bindLong(15, state);
			st.execute();
		}
		finally
		{
			if (st != null)
			{
				st.close();
			}
		}

		// Runs after the event statement is closed; the calendar row is keyed by the same event id
		// and responsible person id (MasterFID), the pair the fetch query joins on.
		putInCalendarInfo(db, e);
	}

	private void putInCalendarInfo(SQLiteDatabase db, Event e)
	{
		SQLiteStatement st = null;
		try
		{
			st = db.compileStatement("REPLACE INTO DS_EventsCalendar "
					+ "(EvId, MasterFid, CalendarId, InCalendarId) " + "VALUES (?,?, ?,?) ");

			st.bindLong(1, e.id());
			st.bindLong(2, e.getResponsiblePersonId());
			st.bindLong(3, e.getCalendarId());
			st.bindDouble(4, e.getInCalendarId());

			st.execute();
		}
		finally
		{
			if (st != null)
			{
				st.close();
			}
		}
	}

	@Override
	protected Object[] getParameters(Object key)
	{
		// The key must be an EventOID; its event id and author id fill the fetch query's two
		// placeholders in that order.
		final EventOID oid = (EventOID) key;

		return new Object[] { oid.getEventId(), oid.getAuthorId() };
	}

	// Next id lies above both the author's stored events and the id reserved in DS_IDs (type 3)
	private int newEventId(SQLiteDatabase db, final Event event)
	{
		final int id = getMaxEventId(db,
				"SELECT MAX(EvID) FROM DS_Events WHERE EvID > 0 AND AuthorID = ?",
				event.getAuthorId());
		final int system = getMaxEventId(db, "SELECT Id FROM DS_IDs WHERE Type = ?",
				3);

		// Example: if the author's highest stored EvID is 41 and DS_IDs holds 57, the new id is
		// 58; a failed lookup counts as 0.
		return Math.max(id, system) + 1;
	}

	/**
	 * Each query returns a single value from its first column and takes one bound parameter; any
	 * SQLiteException is printed and 0 is returned instead.
	 */
	private int getMaxEventId(SQLiteDatabase db, String sql, int paramValue)
	{
		SQLiteStatement st = null;
		try
		{
			st = db.compileStatement(sql);
			st.bindLong(1, paramValue);
			return (int) st.simpleQueryForLong();
		}
		catch (SQLiteException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (st != null)
			{
				st.close();
			}
		}
		return 0;
	}

	// @formatter:off
	@Override
	protected String getFetchQuery()
	{
		// Left joins keep events that have no calendar row, and for those CalendarId and
		// InCalendarId come back null; EditedToday is always read as 0.
		return "SELECT DS_Events.EvID, "
				+ "DS_Events.EvDate, "
				+ "DS_Events.EvBeginDate, "
				+ "DS_Events.EvEndDate, "
				+ "DS_Events.EvSubject, "
				+ "DS_Events.EvText, "
				+ "DS_Events.ExID, "
				+ "DS_Events.EvContact, "
				+ "DS_Events.EvClientID, "
				+ "DS_Events.AuthorID, "
				+ "DS_Events.MasterFID, "
				+ "DS_Events.EvSeverity, "
				+ "DS_Events.EvType, "
				+ "DS_Events.EvStatus, "
				+ "DS_Events.State, "
				+ "DS_EventsCalendar.CalendarId, "
				+ "DS_EventsCalendar.InCalendarId,"
                + " 0 AS EditedToday"
				+ " FROM DS_Events "
				+ "LEFT JOIN DS_EventsCalendar ON DS_Events.EvId = DS_EventsCalendar.EvId " +
					"AND DS_Events.MasterFid = DS_EventsCalendar.MasterFid " +
				"LEFT JOIN DS_Faces ON DS_Faces.fID = DS_Events.MasterFid " +
                "WHERE DS_Events.EvID = ? AND DS_Events.AuthorID = ?";
	}
	// @formatter:on

	private HashMap<Class<?>, IDbMapper<?>> _mappers;
}
