/*
 * Ties the generic event source to database-loaded events, so fireEvent calls OnDatabaseLoaded on
 * each listener with the database.
 */
package ru.pelraro.android.optimum.database;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseLoadedEventSource extends AbstractEventSource<IDatabaseLoadedListener, SQLiteDatabase>
{
	@Override
	protected void notifyListener(IDatabaseLoadedListener listener, SQLiteDatabase eventObject)
	{
		listener.OnDatabaseLoaded(eventObject);
	}
}
