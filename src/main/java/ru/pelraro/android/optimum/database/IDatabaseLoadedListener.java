/*
 * Callback that receives the SQLiteDatabase when DatabaseLoadedEventSource fires.
 */
package ru.pelraro.android.optimum.database;

import android.database.sqlite.SQLiteDatabase;

public interface IDatabaseLoadedListener
{
	public void OnDatabaseLoaded(SQLiteDatabase database);
}
