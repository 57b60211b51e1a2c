/*
 * Base mapper that reads T objects from SQLite. Subclasses supply the fetch SQL and parameters for
 * a key, and turn the current cursor row into an object. The get methods run queries through
 * DbHelper.query and report each non-null object to an optional listener. put here only reports
 * dematerialization. SQLiteException during reads is logged and swallowed.
 */
package ru.pelraro.android.optimum.database.persistent;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.util.ArrayList;

import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.log.Logger;

public abstract class DbMapper<T> implements IDbMapper<T>
{
	public abstract T fetchObject(Cursor dbCursor, SQLiteDatabase database);

	/**
	 * There is a single listener: setListener replaces it, and null turns notifications off.
	 */
	private IMapperListener<T> _listener;

	@Override
	public T get(SQLiteDatabase database, Object key)
	{
		// Uses only the first row; returns null when there is no row or the query throws, and the
		// cursor is closed either way.
		Cursor dbCursor = null;
		T result = null;
		try
		{
			dbCursor = DbHelper.query(database, this.getFetchQuery(), this
					.getParameters(key));
			if (dbCursor.moveToFirst())
			{
				result = this.fetchObject(dbCursor, database);
				this.materailisationNotification(result);
			}
		} catch (SQLiteException sqle)
		{
			Logger.error(this.getClass().toString(), "get object fail: ", sqle);
		} finally
		{
			if (dbCursor != null)
			{
				dbCursor.close();
			}
		}

		return result;
	}

	@Override
	public ArrayList<T> get(SQLiteDatabase database, DbOperation sql)
	{
		Cursor dbCursor = null;
		T fetchedObject;
		// Stays null if the query throws. If a later row throws, the rows read so far are
		// returned. Rows mapped to null are skipped.
		ArrayList<T> result = null;
		try
		{
			dbCursor = DbHelper.query(database, getFetchQuery(sql),
					getParameters(sql));
			result = new ArrayList<T>(dbCursor.getCount());
			if (dbCursor.moveToFirst())
			{
				do
				{
					fetchedObject = fetchObject(dbCursor, database);
					materailisationNotification(fetchedObject);
					if (fetchedObject != null)
					{
						result.add(fetchedObject);
					}
				} while (dbCursor.moveToNext());
			}
		} catch (SQLiteException sqle)
		{
			Logger.error(this.getClass().toString(), "get collection fail: ",
					sqle);
		} finally
		{
			if (dbCursor != null)
			{
				dbCursor.close();
			}
		}

		return result;
	}

	@Override
	public void setListener(IMapperListener<T> listener)
	{
		_listener = listener;
	}

	@Override
	public void put(SQLiteDatabase database, T object, Object key)
			throws SQLiteException, IOException
	{
		// Writes nothing; the listener is notified even for a null object, unlike
		// materailisationNotification.
		this.dematerailisationNotification(object);
	}
	
	@Override
	public void clearCache()
	{		
	}
	
	/**
	 * By default the SQL and arguments come straight from the DbOperation; subclasses may
	 * override.
	 */
	protected String getFetchQuery(DbOperation sql)
	{
		return sql.sql();
	}

	protected Object[] getParameters(DbOperation sql)
	{
		return sql.parameters();
	}

	protected abstract Object[] getParameters(Object key);

	protected abstract String getFetchQuery();

	protected void materailisationNotification(T obj)
	{
		if (_listener != null && obj != null)
		{
			_listener.onMaterializeInstance(obj);
		}
	}

	protected void dematerailisationNotification(T obj)
	{
		if (_listener != null)
		{
			_listener.onDematerializeInstance(obj);
		}
	}

}
