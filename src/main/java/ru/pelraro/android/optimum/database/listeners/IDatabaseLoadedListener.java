/*
 * Callback that DatabaseEventSource invokes with the database when an event fires.
 */
package ru.pelraro.android.optimum.database.listeners;

import android.database.sqlite.SQLiteDatabase;

public interface IDatabaseLoadedListener {
	void OnDatabaseLoaded(SQLiteDatabase db);
}
