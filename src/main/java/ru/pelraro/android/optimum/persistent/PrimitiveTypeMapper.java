/*
 * Reads single-column query results as plain values of the type that a subclass such as
 * StringMapper fixes for T. The single-value get returns the first row's first column, and the
 * list get gathers that column from every row. Both read rows through DbHelper.valueOf with the
 * class resolved once in the constructor. Writing, listeners and cache clearing are no-ops.
 */
package ru.pelraro.android.optimum.persistent;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.util.ArrayList;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.database.DbHelper;

public class PrimitiveTypeMapper<T> implements IDbMapper<T> {

	private Class<?> _type;

	public PrimitiveTypeMapper() {
		// This resolves T from the direct superclass's type argument, so it only works in a
		// subclass that names a concrete class for T.
		_type = ReflectionUtils.getGenericParameterClass(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public T get(SQLiteDatabase sql, Object oid) {
		T result = null;

		// Any key that is not a DbOperation yields null without touching the database.
		if (oid instanceof DbOperation) {
			DbOperation query = (DbOperation) oid;
			Cursor cursor = null;
			try {
				cursor = DbHelper.query(query.sql(), query.parameters(), sql);
				// An empty result or an SQL NULL in the first column both leave the result null.
				if (cursor.moveToFirst() && !cursor.isNull(0)) {
					result = (T) DbHelper.valueOf(cursor, 0, _type);
				}
			} catch (SQLiteException e) {
				// A failed query is printed and swallowed, so callers also get null.
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}

		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ArrayList<T> get(SQLiteDatabase sql, DbOperation query) {
		ArrayList<T> result = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = DbHelper.query(query.sql(), query.parameters(), sql);
			if (cursor.moveToFirst()) {
				do {
					// NULL cells are skipped rather than stored, so the list can be shorter than
					// the row count.
					if (!cursor.isNull(0)) {
						T o = (T) DbHelper.valueOf(cursor, 0, _type);
						if (o != null)
							result.add(o);
					}
				} while (cursor.moveToNext());
			}
		} catch (SQLiteException e) {
			// On failure the values read so far are still returned, and the cursor is closed in
			// finally.
			Logger.error(getClass().toString(), "get collection fail: ", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	@Override
	public void put(SQLiteDatabase sql, T object, Object args)
			throws SQLiteException, IOException {
	}

	@Override
	public void setListener(IMapperListener<T> listener) {
	}

	@Override
	public void clearCache() {
	}

}
