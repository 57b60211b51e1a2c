/*
 * Callback that DatabaseEventSource invokes with the database and a set of integer group ids.
 */
package ru.pelraro.android.optimum.database.listeners;

import android.database.sqlite.SQLiteDatabase;

import java.util.Set;

public interface IDatabaseUpdatedListener {
	void OnDatabaseUpdated(SQLiteDatabase db, Set<Integer> removedOrUpdatedGroups);
}
