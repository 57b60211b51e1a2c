/*
 * Wraps a ColumnTypeException in an unchecked exception whose message names the table, the column,
 * the type found and the type expected.
 */
package ru.pelraro.optimum.sync;

import ru.pelraro.optimum.cache.ColumnTypeException;

class SyncColumnException extends RuntimeException {
    SyncColumnException(String tableName, ColumnTypeException e) {
        super("Column '" + e.getColumn().getName() + "' of the table '" + tableName
                + "' contains the value of the type of "
                +e.getActualType() + " instead of the expected "
                + e.getColumn().getType(), e);
    }
}
