/*
 * Declares a single operation run against a given database.
 */
package ru.pelraro.android.optimum.persistent;

import android.database.sqlite.SQLiteDatabase;

public interface IQueryMapper {
    public void execQuery(SQLiteDatabase db);
}
