/*
 * Persists events in DS_Events together with their attribute values and attached files, and loads
 * them back. The constructor finds Event's linked collection fields and registers one child mapper
 * per collection type. fetchObject fills those fields after the base reflection load, passing the
 * event itself as the child id. put wraps the event row, its calendar row, the children and the
 * base save in one transaction. The event row goes first because a new event gets its EvID there,
 * and the child rows then bind that id.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.io.InvalidClassException;
import java.util.HashMap;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.logic.events.EventAttributes;
import ru.pelraro.android.optimum.logic.events.EventFilesCollection;
import ru.pelraro.android.optimum.persistent.DataBinder;
import ru.pelraro.android.optimum.persistent.IDbMapper;
import ru.pelraro.android.optimum.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.persistent.ReflectionUtils;

/**
 * Событие - обычный и стандартный маппер для таблицы событий.
 */
public class EventsMapper extends ReflectionMapper<Event> {
	
	/**
	 * Binders for Event's linked fields; each one whose type is a key of _mappers is loaded by
	 * that mapper after the main row.
	 */
	private DataBinder[] 				_linkedFieldBinders;
	private HashMap<Class<?>, IDbMapper<?>>	_mappers;

	/**
	 * При создании сразу получаем дочерние мапперы - для параметров и файлов
	 */
	public EventsMapper() throws SecurityException, NoSuchMethodException, InvalidClassException {
	    _linkedFieldBinders = ReflectionUtils.mapLinkedFields(Event.class);
	    _mappers = new HashMap<Class<?>, IDbMapper<?>>(2);
	    _mappers.put(EventAttributes.class, new EventsAttributesMapper());
	    _mappers.put(EventFilesCollection.class, new EventFilesCollectionMapper());
	}
	
	/**
	 * Получение объекта - базовый расширяем получением дочерних объектов 
	 */
	@Override
	public Event fetchObject(Cursor c, SQLiteDatabase db) {
		Event event = super.fetchObject(c, db);
		for (DataBinder b : _linkedFieldBinders) {
	        IDbMapper<?> mapper = _mappers.get(b.type());
	        // Linked fields whose type has no registered mapper keep whatever the base load gave
	        // them.
	        if (null != mapper) {
	        	Object value = mapper.get(db, event);
	        	// A failed assignment is only logged, so the event is still returned with that
	        	// field as it was.
	        	try {
					b.assignValue(event, value);
				} catch (Exception e) {
					Logger.warn(getClass().getSimpleName(), "Can't assign " + b, e);
				}
	        }
		}
		return event;
	}
	
	/**
	 * Сохранение - базовый расширяем сохранением дочерних объектов в те же границы транзакции  
	 */
	@Override
	public void put(SQLiteDatabase db, Event event, Object id)
		throws SQLiteException, IOException {
		try {
			db.beginTransaction();
			putEvent(db, event);
			if (event.attributes().isChanged()) {
				attributes().put(db, event.attributes(), event);
			}
			// For a deleted event the files are passed on even when the collection itself is
			// unchanged.
			if (event.files().isChanged() || event.isDeleted()) {
				files().put(db, event.files(), event);
			}
			if (event.isDeleted()) {
				// После DELETE событий больше не надо файлы сохранять и поэтому удаляем их из коллекции, 
				// чтобы они не восстанавливались при чтении.
				event.files().clear();
			}
			super.put(db, event, id);
			// The flags are reset only after every write succeeded; if any step throws,
			// setTransactionSuccessful is skipped and endTransaction in finally rolls back all
			// rows written by this call.
			event.setUnchanged();
			db.setTransactionSuccessful();
		} catch (SQLiteException ex) {
			// An SQLite error is logged and rethrown, so the caller can tell that the
			// transaction was rolled back.
			Logger.error(getClass().getSimpleName(), "put() failed", ex);
			throw ex;
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Маппер файлов событий
	 */
	private EventFilesCollectionMapper files() {
		return (EventFilesCollectionMapper)_mappers.get(EventFilesCollection.class);
	}
	
	/**
	 * Маппер параметров событий
	 */
	private EventsAttributesMapper attributes() {
		return (EventsAttributesMapper)_mappers.get(EventAttributes.class);
	}

	/**
	 * Сохранение базовой части события (из самой таблицы событий)
	 */
	private void putEvent(SQLiteDatabase db, Event event) {
		SQLiteStatement s = null;
		boolean	eventSaved = false;
		try {
			s = db.compileStatement("REPLACE INTO DS_Events (AuthorID, EvID, EvDate, EvBeginDate, "
					+ "EvEndDate, EvType, EvStatus, EvClientID, EvSubject, EvText, MasterFID, ExID, "
					+ "EvSeverity, EvContact, State) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			
			// состояние записи: обычное, удалённое или изменённое событие только для чтения
			int state = 7;
			// Deleted takes precedence, so a deleted read-only event still gets 13; otherwise 7
			// stays unless the event is both changed and read-only.
			if (event.isDeleted()) {
				state = 13;
			} else if (event.isChanged() && event.isReadOnly()) {
				state = 22;
			}
			
			// An id of 0 marks an event not yet stored; the new EvID is set on the event before
			// binding, so column 2 and the later child rows all use it.
			if (event.id() == 0) {
				event.setId(newEventId(db, event));
			}
			
			s.bindLong(1, event.getAuthor().id());
			s.bindLong(2, event.id());
			
			s.bindDouble(3, DateUtil.to(event.getCreationDate()));
			s.bindDouble(4, DateUtil.to(event.getStartDate()));
			s.bindDouble(5, DateUtil.to(event.getEndDate()));
			
			s.bindLong(6, event.getType().id());
			s.bindLong(7, event.getStatus().id());
			s.bindLong(8, event.getClient().id());

			s.bindString(9, event.getSubject());
			s.bindString(10, event.getText());
			
			s.bindLong(11, event.getResponsiblePerson().id());
			s.bindString(12, event.exId());
			s.bindLong(13, event.getImportance().id());
			s.bindLong(14, event.getContactPerson().id());
			s.bindLong(15, state);
			
			s.execute();
			eventSaved = true;
		} finally {
			if (s != null)
				s.close();
		}
		
		// The calendar row is written only after the event row has been executed.
		if (eventSaved) {
			putInCalendarInfo(db, event);
		}
	}
	
	private void putInCalendarInfo(SQLiteDatabase db, Event event) {
		SQLiteStatement s = null;
		try {
			s = db.compileStatement("REPLACE INTO DS_EventsCalendar " +
					"(EvId, MasterFid, CalendarId, InCalendarId) " +
					"VALUES (?,?, ?,?) ");
			s.bindLong(1, event.id());
			s.bindLong(2, event.getResponsiblePerson().id());
			s.bindLong(3, event.getCalendarId());
			s.bindDouble(4, event.getInCalendarId());
			
			s.execute();
		} finally {
			if (s != null)
				s.close();
		}
	}

	@Override
	protected String getFetchQuery() {
		return "SELECT * FROM DS_Events WHERE EvID = ? AND AuthorID = ?";
	}

	@Override
	protected Object[] getParameters(Object id) {
		return null;
	}
	
	/**
	 * The next EvID is one above the larger of the author's highest positive EvID and the DS_IDs
	 * entry of Type 3. For example, a highest EvID of 41 and a DS_IDs value of 50 give 51; with
	 * both at 0 the first id is 1.
	 */
	private int newEventId(SQLiteDatabase db, Event event){
		String query = "SELECT MAX(EvID) FROM DS_Events WHERE EvID > 0 AND AuthorID = ?";
		int lastEventID = getMaxEventId(db, query, event.getAuthor().id());
		query = "SELECT Id FROM DS_IDs WHERE Type = ?";
		int lastID = getMaxEventId(db, query, 3);
		
		return Math.max(lastEventID, lastID) + 1;
	}
	
	/**
	 * Runs a one-value query with one bound integer. When no row comes back, simpleQueryForLong
	 * throws SQLiteDoneException, a SQLiteException, which is printed, and 0 is returned.
	 */
	private int getMaxEventId(SQLiteDatabase db, String query, int id){
		int lastEventID = 0;
		SQLiteStatement s = null;
		try {			
			s = db.compileStatement(query);
			s.bindLong(1, id);
			lastEventID = (int)s.simpleQueryForLong();
		}
		catch (SQLiteException e){
			e.printStackTrace();
		}
		finally{			
			if (null != s)
				s.close();
		}

		return lastEventID;
	}
}
