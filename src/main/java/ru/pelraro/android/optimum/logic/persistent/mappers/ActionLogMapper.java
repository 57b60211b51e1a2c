/*
 * Write-only mapper that appends an action log record to DS_ActionLog; its fetch methods return
 * null. put ignores the key, does nothing when db is null, and logs any exception instead of
 * throwing it, so a failed write never reaches the caller. The State column is always written as
 * the constant 4.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;

import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.persistent.DbMapper;
import ru.pelraro.android.optimum.logic.actionlog.ActionLogRecord;
import ru.pelraro.android.optimum.logic.log.Logger;

// добавляем запись в журнал действий в базе
public class ActionLogMapper extends DbMapper<ActionLogRecord> {
    @Override
    public ActionLogRecord fetchObject(Cursor c, SQLiteDatabase db) {
        return null;
    }

    @Override
    protected String getFetchQuery() {
        return null;
    }

    @Override
    protected Object[] getParameters(Object key) {
        return null;
    }

    @Override
    public void put(SQLiteDatabase db, ActionLogRecord value, Object key)
            throws SQLiteException, IOException {
        // With a null database the record is dropped without any log entry.
        if(db != null) {
            try {
                // Parameters bind positionally to the six listed columns; the last one fixes State
                // at 4.
                DbHelper.execSQL(
                    db,
                    "INSERT INTO DS_ActionLog "
                        + " (LogDate, ActionTypeID, ActionID, ObjectID, Comment, State) " + " VALUES (?, ?, ?, ?, ?, ?)",
                    value.logDateTime, 
                    value.actionTypeID,
                    value.actionID, 
                    value.objectID, 
                    value.comment,
                    4);
            }
            catch(Exception exc) {
                // Catches every Exception, including a NullPointerException from a null value, and
                // only logs it.
                Logger.error("ActionLogMapper", "Cannot write record to DB",exc);
            }
        }
    }
}
