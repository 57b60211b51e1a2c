package ru.pelraro.android.optimum.database.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.log.LoggerDb;
import ru.pelraro.android.optimum.database.persistent.DbOperation;

/**
 * Create and execute SQL query and allow to handle each record from response.
 */
public abstract class QueryMapper implements IQueryMapper {
	
	/**
	 * Generate query. Avoid using other statements like INSERT, DELETE, UPDATE.
	 * @return DbOperation for select statement
	 */
	protected abstract DbOperation getQuery();
	
	/**
	 * Handle each record from query response. 
	 * Allows to handle each record from response in order do some operations for each record. 
	 * @param record -  cursor in the current retrieved record
	 * @param db - database associated with the query
	 * @return false will cancel other records handling.
	 */
	protected abstract boolean handleRecord(Cursor record, SQLiteDatabase db);

	/**
	 * Execute query with its parameters.
	 * Avoid using statements like INSERT, DELETE, UPDATE.
	 */
	@Override
	public void execQuery(SQLiteDatabase db) {
		DbOperation query = null;
		try (Cursor cursor = 
				DbHelper.query(db, (query = getQuery()).sql(), query.parameters())) {
			if (cursor.moveToFirst()) {
				do {
					// Returning false stops iteration; the cursor is still closed by
					// try-with-resources.
					if (!handleRecord(cursor, db)) {
						// breaking
						LoggerDb.get().info("execQuery() breaked by handleRecord()");
						break;
					}
				}
				while (cursor.moveToNext());
			}
		}
		catch (SQLiteException e) {
			// Query errors are logged and swallowed, so the caller cannot tell a failure from an
			// empty result.
			LoggerDb.get().error("execQuery() fail: ", e);
		}
	}

}
