/*
 * Holds one process-wide object that writes sync sessions and their log messages into the
 * synchronization database, runs queries on it and prunes old rows. setMaintainer must be called
 * before use to get the writable database. Until then, save only logs an error and execute returns
 * null. save picks a mapper by exact class, and only Session and MessageSyncLog are registered.
 */
package ru.pelraro.android.optimum.sync.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.persistent.DbMapper;
import ru.pelraro.android.optimum.persistent.mappers.SessionMapper;
import ru.pelraro.android.optimum.persistent.mappers.SessionMessageMapper;

public class SyncLogsPersistent {

	private final static String TAG = "SyncLogsFacade";
	
	private HashMap<Class<?>, DbMapper<?>> _mappers = new HashMap<Class<?>, DbMapper<?>>();
	
	private static SyncLogsPersistent _instance;
	
	protected SQLiteDatabase _db = null;
	
	public void setMaintainer(SyncDatabaseMaintainer maintainer)
	{
		// Only the first maintainer is used, and later calls keep the existing handle.
		if (_db == null)
			_db = maintainer.getWritableDatabase();
	}
		
	/**
	 * Lazily creates the instance, and the method is synchronized so that concurrent first calls
	 * share one object.
	 */
	public static final synchronized SyncLogsPersistent getInstance()
	{
		if (_instance == null)
			_instance = new SyncLogsPersistent();
		
		return _instance;
	}
	
	private SyncLogsPersistent() {
		_mappers.put(Session.class, new SessionMapper());
		_mappers.put(MessageSyncLog.class, new SessionMessageMapper());
	}
	
	public <T> void save(T persistent)
	{
		// The mapper is looked up by runtime class, so a subclass of a registered class finds none
		// and is skipped without a log entry.
		save(persistent.getClass(), persistent, null);
	}
	
	@SuppressWarnings("unchecked")
	public <T> void save(Class<?> clazz, T persistent, Object parent)
	{
		if (_db != null)
		{
			DbMapper<T> mapper = (DbMapper<T>)_mappers.get(clazz);
			
			if (mapper != null)
			{
				// SQLite and IO failures are logged and swallowed, so the caller gets no signal
				// that the write failed.
				try
				{
					mapper.put(_db, persistent, parent);
				}
				catch(SQLiteException exc)
				{
					Logger.error(TAG, "Could not save object", exc);
				}
				catch(IOException exc)
				{
					Logger.error(TAG, "Could not save object", exc);
				}
			}
		}
		else
		{
			// Database not initialized
			Logger.error(TAG, "No Database initialized. Save.");
		}
	}
	
	public Cursor execute(String sql, String ... args) {
		Cursor cursor = null;
		if (_db == null) {
			Logger.error(TAG, "No Database initialized. Execute.");
		} else {
			// The caller owns the returned cursor and must close it.
			cursor = _db.rawQuery(sql, args);
		}
		return cursor;
	}
	
	public void cleanup(Date dateLess) {
		// Logs are deleted first because the second statement removes the sessions that this join
		// needs to find them. For a given dateLess, logs of sessions started before it go first,
		// and then those sessions.
		DbHelper.execSQL(_db, "DELETE FROM ds_synclogs WHERE id IN (SELECT l.id FROM ds_synclogs as l JOIN ds_syncsession AS s ON s.id == l.sid WHERE s.start < ?)", dateLess);
		DbHelper.execSQL(_db, "DELETE FROM ds_syncsession WHERE start < ?", dateLess);
	}
}
