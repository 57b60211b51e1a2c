/*
 * Base contract for mappers that read and write objects of type T through SQLiteDatabase using
 * DbOperation descriptions. Mapper-level nullability and time zone act as defaults that
 * modifyOperation fills into each operation before it runs. The keyed reads return null unless a
 * subclass overrides them.
 */
package ru.pelraro.android.optimum.database.persistent.mappers;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import ru.pelraro.android.optimum.database.persistent.DbOperation;

public abstract class BaseDbMapper<T> {
	protected Boolean _isNullable;
	protected String _timeZone;
	
	/**
	 * Extracts the key that a keyed read files each object under.
	 */
	public interface IMapKeyProvider<K, T> {
		K getKey(T object);
	}
	
	public BaseDbMapper() {
	}
	
	public Boolean isNullable() {
		return _isNullable;
	}

	public void setNullable(Boolean isNullable) {
		_isNullable = isNullable;
	}
	
	public String getTimeZone() {
		return _timeZone;
	}

	public void setTimeZone(String timeZone) {
		_timeZone = timeZone;
	}

	public abstract ArrayList<T> get(SQLiteDatabase db, DbOperation fetchOperation);	

	/**
	 * Yields null unless a subclass such as DbMapper overrides it.
	 */
	public <K> HashMap<K, T> get(SQLiteDatabase db,  DbOperation fetchOperation,	IMapKeyProvider<K, T> keyProvider)	{
		return null;
	}

	public <K> HashMap<K, ArrayList<T>> getCollection(SQLiteDatabase db,  DbOperation fetchOperation,	IMapKeyProvider<K, T> keyProvider) {
		return null;
	}	
	
	public abstract T get(SQLiteDatabase db, Object... params);
	
	public abstract boolean put(SQLiteDatabase dbf, T object, Object ...params);
	
	public abstract boolean update(SQLiteDatabase db, T object, Object ...params);
	
	public abstract boolean delete(SQLiteDatabase db, T object, Object ...params);
	
	/**
	 * Values already set on the operation win: with a mapper zone of UTC, an operation zone of
	 * null becomes UTC, but an operation zone of GMT+3 is kept.
	 */
	protected DbOperation modifyOperation(DbOperation operation) {
		DbOperation modifiedOperation = new DbOperation(operation);
		if (_isNullable != null && modifiedOperation.isNullable() == null) {
			modifiedOperation.setNullable(_isNullable);
		}
		if (_timeZone != null && modifiedOperation.getTimeZone() == null) {
			modifiedOperation.setTimeZone(_timeZone);
		}
		return modifiedOperation;
	}
}
