/*
 * Base for one-off SQL queries whose bound arguments are checked against the SQL when the query is
 * built. execute runs the query with a cursor factory that binds those arguments, passes each row
 * to readRow and then returns result, so subclasses gather state in readRow and report it from
 * result.
 */
package ru.pelraro.optimum.schema;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

abstract class RawQuery<T> {
    private final String sql;
    private final Object[] args;

    private static void validateArguments(String sql, Object[] args) {
        if (sql == null)
            throw new NullPointerException("sql == null");
        if (args == null)
            throw new NullPointerException("args == null");
        // Every '?' character counts wherever it appears, so "a = ? AND b = ?" requires exactly
        // two arguments.
        int paramCount = 0;
        for (int i = 0; i < sql.length(); i++)
            if (sql.charAt(i) == '?')
                ++paramCount;
        if (args.length != paramCount)
            throw new IllegalArgumentException("Expect " + args.length + " params, but was " + paramCount + " : " + sql);
    }

    RawQuery(@NonNull String sql) {
        this(sql, new Object[0]);
    }

    RawQuery(@NonNull String sql, @Nullable Object arg) {
        // A single argument, possibly null, is wrapped as a one-element array.
        this(sql, new Object[]{arg});
    }

    RawQuery(@NonNull String sql, @NonNull String[] args) {
        this(sql, (Object[]) args);
    }

    private RawQuery(@NonNull String sql, @NonNull Object[] args) {
        validateArguments(sql, args);
        this.sql = sql;
        this.args = args;
    }

    T execute(SQLiteDatabase db) {
        // Selection arguments are passed as null because createCursor binds the stored arguments
        // itself.
        try (Cursor cursor = db.rawQueryWithFactory(this::createCursor, this.sql, null, null)) {
            if (cursor.moveToFirst()) do {
                readRow(cursor);
            } while (cursor.moveToNext());
        }
        // readRow sees every row in order before the result is collected; zero rows still call
        // result.
        return result();
    }

    private Cursor createCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String s, SQLiteQuery q) {
        for (int i = 0; i < args.length; i++)
            DatabaseUtils.bindObjectToProgram(q, i + 1, args[i]);
        return new SQLiteCursor(driver, s, q);
    }

    abstract T result();

    abstract void readRow(Cursor cursor);
}
