/*
 * Reads single-column query results as values of one simple type, converting column 0 through
 * DbHelper.valueOf with the class stored in _type. The keyed get returns the first row's value or
 * null; the list get gathers every non-null value and returns an empty list on no rows or on
 * SQLiteException. Writing, listeners and cache clearing do nothing.
 */
package ru.pelraro.android.optimum.database.persistent;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.util.ArrayList;

import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.log.Logger;

/**
 * Класс <code>PrimitiveTypeMapper</code> реализует простейший мэппер для
 * примитивных типов. Единственная задача класса - извлечь первое поле
 * соответсвенного типа из набора, возвращаемого запросом. NULL значения игнорируются.
 *
 * @param <T> Примитивный тип, для которого этот маппер будет работать.
 */

public class PrimitiveTypeMapper<T> implements IDbMapper<T> {

	/**
	 * Target class for every conversion, taken once per instance from the generic parameter via
	 * ReflectionUtils.
	 */
	private Class<?> _type = ReflectionUtils.getGenericParameterClass(this);

	@SuppressWarnings("unchecked")
	@Override
	public T get(SQLiteDatabase db, Object obj) {
		// Any other key, including null, returns null without querying.
		if( obj instanceof DbOperation) {
			final DbOperation op = (DbOperation)obj;
			Cursor c = null;
			try{
				c = DbHelper.query(db, op.sql(), op.parameters());
				// A NULL in the first row gives null, the same as an empty result, so callers
				// cannot tell them apart.
				if (c.moveToFirst() && ! c.isNull(0)) {
					return (T) DbHelper.valueOf(c, 0, _type);
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
			} finally {
				if( c != null )
					c.close();
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ArrayList<T> get(SQLiteDatabase db, DbOperation operation) {
		ArrayList<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try
		{
			cursor = DbHelper.query( db, operation.sql(), operation.parameters() );
			if( cursor.moveToFirst() ) {
				do {
					// NULL cells and values that valueOf turns into null are skipped, so the list
					// can be shorter than the row count.
					if (! cursor.isNull(0)) {
						T value = (T) DbHelper.valueOf(cursor, 0, _type);
						if (value != null) {
							list.add(value);
						}
					}
				} while( cursor.moveToNext() );
			}
		}
		catch (SQLiteException e) 
		{
			Logger.error( getClass().toString(), "get collection fail: ", e); 
		}
		finally
		{	
			if( cursor != null )
				cursor.close();
		}
		return list;
	}

	@Override
	public void put(SQLiteDatabase db, T obj, Object id)
			throws SQLiteException, IOException {
	}

	@Override
	public void setListener(IMapperListener<T> listener) {
	}

	@Override
	public void clearCache() {
	}

}
