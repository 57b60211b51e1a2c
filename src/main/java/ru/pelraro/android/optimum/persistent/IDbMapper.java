package ru.pelraro.android.optimum.persistent;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Contract for loading and saving one kind of persistent object.
 */
public interface IDbMapper<T> {
	/**
	 * Fetch method for single object by Id (primary key).
	 */
	public T get(SQLiteDatabase db, Object key);

	/**
	 * Fetch method for collection of objects.
	 */
	public ArrayList<T> get(SQLiteDatabase db, DbOperation operation);

	/**
	 * Save method for single object.
     * @param key instance primary key
	 * @throws SQLiteException
     * @throws IOException
	 */
	public void put(SQLiteDatabase db, T object, Object key) throws SQLiteException, IOException;

	/**
	 * Remove objects that already stored in memory
	 */
	public void clearCache();

	/**
	 * Register listener of fetch/save persistent events
	 */
	public void setListener(IMapperListener<T> listener);
}
