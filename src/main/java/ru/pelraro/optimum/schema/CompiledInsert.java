/*
 * Wraps a compiled insert statement together with the columns whose placeholders it holds, in the
 * same order, so one statement can insert many rows.
 */
package ru.pelraro.optimum.schema;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteStatement;

import java.io.Closeable;
import java.util.Collection;

public class CompiledInsert implements Closeable {
    private final SQLiteStatement statement;
    private final Collection<Column> columns;

    CompiledInsert(SQLiteStatement statement, Collection<Column> columns) {
        this.statement = statement;
        this.columns = columns;
    }

    /**
     * Bind values to placeholders in SQL statement and execute statement.
     *
     * @param values values to bind
     */
    public void bindAndExecute(ContentValues values) {
        // Old bindings are cleared first, then each column binds the value it extracts, or its
        // default when the value is absent, at the next 1-based index.
        statement.clearBindings();
        int index = 1;
        for (Column column : columns) {
            Object value = column.extractValue(values);
            DatabaseUtils.bindObjectToProgram(statement, index++, value);
        }
        statement.execute();
    }

    @Override
    public void close() {
        statement.close();
    }

    @Override
    public String toString() {
        return statement.toString();
    }
}
