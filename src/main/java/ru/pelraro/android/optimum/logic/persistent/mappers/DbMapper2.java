/*
 * Base for mappers whose fetch SQL depends on the id. The parameterless getFetchQuery is sealed to
 * throw, so get must go through getWithParam, which pairs getFetchQuery(id) with
 * getParameters(id).
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.log.LoggerDb;
import ru.pelraro.android.optimum.database.persistent.DbMapper;

public abstract class DbMapper2<T> extends DbMapper<T> {

	@Override
	protected final String getFetchQuery() {
		throw new UnsupportedOperationException(
				"DO NOT USE getFetchQuery(), USE getFetchQuery(Object id)");
	}
	
	/**
	 * Only the first row is materialized, and only that object gets the notification. The result
	 * is null when no row matches or when a logged SQLiteException occurs. The cursor is closed on
	 * every path.
	 */
	protected T getWithParam(SQLiteDatabase dbase, Object id) {
		Cursor cursor = null;
		T obj = null;

		try {
			cursor = DbHelper.query(dbase, getFetchQuery(id), getParameters(id));

			if (cursor.moveToFirst()) {
				obj = fetchObject(cursor, dbase);

				materailisationNotification(obj);
			}

		} catch (SQLiteException e) {
			LoggerDb.error(getClass().toString(), "get object fail: ", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		return obj;
	}
	
	@Override
	public T get(SQLiteDatabase dbase, Object id) {
		return getWithParam(dbase, id);
	}
	
	protected abstract String getFetchQuery(Object id);
}
