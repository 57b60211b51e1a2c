/*
 * Template mapper that turns subclass-supplied DbOperation objects into SQLite reads and writes
 * through DbHelper. Subclasses provide the fetch, insert, update and delete operations, plus
 * fetchObject, which builds one T from the current cursor row. Every public method passes its
 * operation through modifyOperation first, so the mapper's defaults apply. SQLiteException is
 * caught and logged through LoggerDb with an optional tag prefix, so callers see null, a partial
 * result or false instead of an exception.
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

public abstract class DbMapper<T> extends BaseDbMapper<T> {
	@Override
	public T get(SQLiteDatabase db, Object ... keyParameters) {
		T result = null;
		// Key parameters pass through getFetchParameters before the query is built; a null
		// operation is logged and yields null.
		DbOperation fetchOperation = getOperation(getFetchParameters(keyParameters));
		if (fetchOperation != null) {
			try(Cursor cursor = DbHelper.query(db, modifyOperation(fetchOperation))) {

				// Only the first row is read; any further rows are ignored, and an empty result
				// gives null.
				if (cursor.moveToFirst()) {					
					result = fetchObject(cursor, db);
				}				
			} catch (SQLiteException ex) {
				LoggerDb.get().error(wrapLogMessage("get object fail: "), ex);
			}
		} else {
			LoggerDb.get().error(wrapLogMessage("get object fail: fetch query is null"));
		}
		return result;
	}

	
	@Override
	public ArrayList<T> get(SQLiteDatabase db,DbOperation fetchOperation) {
		// Stays null if the query itself throws; a failure during iteration returns the rows
		// collected so far.
		ArrayList<T> result = null;
		try(Cursor cursor = DbHelper.query(db, modifyOperation(fetchOperation))) {
			result = new ArrayList<T>(cursor.getCount());
			if (cursor.moveToFirst()) {
				do {
					T object  = fetchObject(cursor, db);
					// Rows for which fetchObject returns null are skipped, so the list can be
					// shorter than getCount.
					if (object != null) {
						result.add(object);
					}
				} while (cursor.moveToNext());
			}
		} catch (SQLiteException ex) {
			LoggerDb.get().error(wrapLogMessage("get collection fail: "), ex);
		}
		return result;
	}
	
	@Override
	public <K> HashMap<K, ArrayList<T>> getCollection(SQLiteDatabase db,  DbOperation fetchOperation,	IMapKeyProvider<K, T> keyProvider) {
		HashMap<K, ArrayList<T>> result = null;
		try(Cursor cursor = DbHelper.query(db, modifyOperation(fetchOperation))) {
			result = new HashMap<K, ArrayList<T>>();
			if (cursor.moveToFirst()) {
				do {
					T object  = fetchObject(cursor, db);
					// The key is taken before the null check, so keyProvider must accept a null
					// object.
					K key = keyProvider.getKey(object);
					if (object != null) {
						// Groups keep cursor order: keys A, B, A give A -> [row1, row3] and B ->
						// [row2].
						ArrayList<T> group = result.get(key);
						if (group == null) {
							group = new ArrayList<T>();
							result.put(key, group);
						}
						group.add(object);
					}
				} while (cursor.moveToNext());
			}
		} catch (SQLiteException ex) {
			LoggerDb.get().error(wrapLogMessage("get hash map fail: "), ex);
		}
		return result;
	}
	
	@Override
	public <K> HashMap<K, T> get(SQLiteDatabase db,  DbOperation fetchOperation,	IMapKeyProvider<K, T> keyProvider)	{
		HashMap<K, T> result = null;
		try(Cursor cursor = DbHelper.query(db, modifyOperation(fetchOperation))) {
			result = new HashMap<K, T>();
			if (cursor.moveToFirst()) {
				do {
					T object  = fetchObject(cursor, db);
					K key = keyProvider.getKey(object);
					if (object != null) {
						// Rows that share a key overwrite each other, so the last row for a key
						// wins.
						result.put(key,object);
					}
				} while (cursor.moveToNext());
			}
		} catch (SQLiteException ex) {
			LoggerDb.get().error(wrapLogMessage("get hash map fail: "), ex);
		}
		return result;
	}
	
	@Override
	public boolean put(SQLiteDatabase dbs, T object, Object ...params) {
		boolean result = false;
		DbOperation insertOperation = insertOperation(object, params);
		if (insertOperation != null) {
			try {
				DbHelper.insert(dbs, modifyOperation(insertOperation));
				// True only means that DbHelper.insert did not throw SQLiteException; no
				// affected-row count is checked.
				result = true;
			} catch (SQLiteException ex) {
				LoggerDb.get().error(wrapLogMessage("put object fail: "), ex);
			}
		} else {
			LoggerDb.get().error(wrapLogMessage("put object fail: insert operation is null"));
		}
		return result;
	}

	@Override
	public boolean update(SQLiteDatabase dbs, T object, Object ...params) {
		boolean result = false;
		DbOperation updateOperation = updateOperation(object, params);
		if (updateOperation != null) {
			try {
				// Update and delete both use DbHelper.deleteOrUpdate; they differ only in the
				// operation their subclass hook builds.
				DbHelper.deleteOrUpdate(dbs, modifyOperation(updateOperation));
				result = true;
			} catch (SQLiteException ex) {
				LoggerDb.get().error(wrapLogMessage("update object fail: "), ex);
			}
		} else {
			LoggerDb.get().error(wrapLogMessage("update object fail: update operation is null"));
		}
		return result;
	}

	@Override
	public boolean delete(SQLiteDatabase dbs, T object, Object ...params) {
		boolean result = false;
		DbOperation deleteOperation = deleteOperation(object, params);
		if (deleteOperation != null) {
			try {
				DbHelper.deleteOrUpdate(dbs, modifyOperation(deleteOperation));
				result = true;
			} catch (SQLiteException ex) {
				LoggerDb.get().error(wrapLogMessage("delete object fail: "), ex);
			}
		} else {
			LoggerDb.get().error(wrapLogMessage("delete object fail: delete operation is null"));
		}
		return result;
	}
	
	/**
	 * Prefixes the subclass tag: tag Order turns 'get object fail: ' into '[Order] get object
	 * fail: '.
	 */
	private String wrapLogMessage(String message) {
		String additionalTag = getAdditionalTag();
		if (additionalTag != null) {
			return "[" + additionalTag + "] " + message;
		}
		return message;
	}

	/**
	 * Запрос для получения строки
	 */
	protected abstract DbOperation getOperation(Object ... keyParameters);
	
	/**
	 * Операция для пополнения базы данными
	 */	
	protected abstract DbOperation insertOperation(T object, Object ...params);
	
	/**
	 * Операция для обновления базы данными
	 */	
	protected abstract DbOperation updateOperation(T object, Object ...params);
	
	/**
	 * Операция для удаления записи из базы
	 */	
	protected abstract DbOperation deleteOperation(T object, Object ...params);
	
	/**
	 * Создание объекта по данным текущей строки курсора.
	 */	
	public abstract T fetchObject(Cursor cursor, SQLiteDatabase db);

	/**
	 * Имя тега для логгера
	 */	
	protected String getAdditionalTag() {
		// Null means messages are logged without a prefix.
		return null;
	}

	/**
	 * Hook that reshapes the key parameters passed to get before getOperation sees them; by
	 * default they pass through unchanged.
	 */
	protected Object[] getFetchParameters(Object[] partitionValues) {
		return partitionValues;
	}
	
}
