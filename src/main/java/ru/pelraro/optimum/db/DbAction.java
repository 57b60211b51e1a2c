/*
 * One deferred schema change, run later against the database it is given.
 */
package ru.pelraro.optimum.db;

import android.database.sqlite.SQLiteDatabase;

interface DbAction {
    void execute(SQLiteDatabase database);
}
