/*
 * Appends action log records as new rows in DS_ActionLog. Writing is best-effort: a null database
 * is skipped, and any exception from the insert is logged rather than passed to the caller.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;

import ru.pelraro.android.optimum.common.ActionLogRecord;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.persistent.DbMapper;

public class ActionLogMapper extends DbMapper<ActionLogRecord> {

	@Override
	protected String getFetchQuery() {
		return null;
	}

	@Override
	protected Object[] getParameters(Object id) {
		return null;
	}

	@Override
	public ActionLogRecord fetchObject(Cursor c, SQLiteDatabase db) {
		return null;
	}

	@Override
	public void put(SQLiteDatabase db,
			ActionLogRecord rec, Object id) throws SQLiteException, IOException {
		
		// With no database nothing is written and no error is raised.
		if (db != null) {
			try {
				String sql = "INSERT INTO DS_ActionLog " + 
					" (LogDate, ActionTypeID, ActionID, ObjectID, Comment, State) " + 
					" VALUES (?, ?, ?, ?, ?, ?)";

				// Array order must match the column list. The last value fills State with the
				// constant 4 for every record.
				Object[] args = { rec.logDateTime, rec.actionTypeID,
					rec.actionID, rec.objectID, rec.comment, 4 };
				
				DbHelper.execSQL(db, sql, args);
			} catch (Exception e) {
				Logger.error("ActionLogMapper", "Cannot write record to DB", e);
			}
		}
	}
}
