/*
 * Reads single values from column 0 of a query's rows and returns them as one value, a list, or
 * maps keyed by a caller-supplied key provider. The value type comes from the generic parameter
 * resolved when the mapper is built. Each read passes the operation through modifyOperation and
 * closes the cursor with try-with-resources. SQLite errors are logged, leaving a null or partial
 * result.
 */
package ru.pelraro.android.optimum.database.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.HashMap;

import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.log.LoggerDb;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.reflect.ReflectionUtils;

/**
 * Mapper for simple types like String, Integer. 
 * The mapped type must be used for generic class.
 */
public class PrimitiveTypeMapper<T> extends BaseDbMapper<T> {
	
	/**
	 * Resolved by reflection from this instance's generic parameter, so a subclass such as
	 * StringMapper fixes it to String; DbHelper.valueOf uses it to read the column.
	 */
	private Class<?> _type = ReflectionUtils.getGenericParameterClass(this);

	@Override
	public T get(SQLiteDatabase db, Object... args) {
		T result = null;
		
		// Only a DbOperation in the first argument is run; with no argument or another type, null
		// is returned without querying.
		if (args.length > 0 && args[0] instanceof DbOperation) {
			DbOperation operation = (DbOperation)args[0];
			
			try (Cursor cursor = DbHelper.query(db, modifyOperation(operation))) {
				// Only the first row is read; an empty result or a NULL in column 0 yields null.
				if (cursor.moveToFirst() && !cursor.isNull(0)) {
					result = (T)DbHelper.valueOf(cursor, 0, _type, _isNullable, _timeZone);
				}
			}
			catch (SQLiteException e) {
				LoggerDb.get().error("get primitive type fail: ", e);
			}
		}
		
		return result;
	}

	@Override
	public ArrayList<T> get(SQLiteDatabase db, DbOperation operation) {
		ArrayList<T> result = new ArrayList<T>();
		
		try (Cursor cursor = DbHelper.query(db, modifyOperation(operation))) {
			if (cursor.moveToFirst()) {
				do {
					// NULL cells are skipped, so the list can be shorter than the row count.
					if (!cursor.isNull(0)) {
						T value = (T)DbHelper.valueOf(cursor, 0, _type, _isNullable, _timeZone);
						if (value != null) {
							result.add(value);
						}
					}
				}
				while (cursor.moveToNext());
			}
		}
		catch (SQLiteException e) {
			LoggerDb.get().error("get collection fail: ", e);
		}
		
		return result;
	}

	@Override
	public <K> HashMap<K, T> get(SQLiteDatabase db, DbOperation operation, IMapKeyProvider<K, T> keyProvider) {
		HashMap<K, T> result = null;
		
		try (Cursor cursor = DbHelper.query(db, modifyOperation(operation))) {
			// The map is created inside the try, so a failing query returns null rather than an
			// empty map.
			result = new HashMap<K, T>();
			if (cursor.moveToFirst()) {
				do {
					T value = (T)DbHelper.valueOf(cursor, 0, _type, _isNullable, _timeZone);
					// The key is computed before the null check, so the provider may receive a
					// null value.
					K key = keyProvider.getKey(value);
					if (value != null) {
						result.put(key, value);
					}
				}
				while (cursor.moveToNext());
			}
		}
		catch (SQLiteException e) {
			LoggerDb.get().error("get collection fail: ", e);
		}
		
		return result;
	}

	@Override
	public <K> HashMap<K, ArrayList<T>> getCollection(SQLiteDatabase db, DbOperation operation, IMapKeyProvider<K, T> keyProvider) {
		HashMap<K, ArrayList<T>> result = null;
		
		try (Cursor cursor = DbHelper.query(db, modifyOperation(operation))) {
			result = new HashMap<K, ArrayList<T>>();
			if (cursor.moveToFirst()) {
				do {
					T value = (T)DbHelper.valueOf(cursor, 0, _type, _isNullable, _timeZone);
					K key = keyProvider.getKey(value);
					if (value != null) {
						// Rows sharing a key go, in cursor order, into one list created the first
						// time that key appears.
						ArrayList<T> items = result.get(key);
						if (items == null) {
							items = new ArrayList<T>();
							result.put(key, items);
						}
						items.add(value);
					}
				}
				while (cursor.moveToNext());
			}
		}
		catch (SQLiteException e) {
			LoggerDb.get().error("get collection fail: ", e);
		}
		
		return result;
	}

	@Override
	public boolean delete(SQLiteDatabase db, T object, Object... args) {
		// Writes are not supported: delete, put and update each return false without touching the
		// database.
		return false;
	}

	@Override
	public boolean put(SQLiteDatabase db, T object, Object... args) {
		return false;
	}

	@Override
	public boolean update(SQLiteDatabase db, T object, Object... args) {
		return false;
	}
}
