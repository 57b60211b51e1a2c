/*
 * Unchecked error that RecordWriter throws when a non-null cell's type differs from its column's
 * declared type. It carries the column and the type found, and sets no message.
 */
package ru.pelraro.optimum.cache;

import ru.pelraro.optimum.sync.ColumnType;
import ru.pelraro.optimum.schema.Column;

public class ColumnTypeException extends RuntimeException {
    private final Column column;
    private final ColumnType actualType;

    ColumnTypeException(Column column, ColumnType actualType) {
        this.column = column;
        this.actualType = actualType;
    }

    public Column getColumn() {
        return column;
    }

    public ColumnType getActualType() {
        return actualType;
    }
}
