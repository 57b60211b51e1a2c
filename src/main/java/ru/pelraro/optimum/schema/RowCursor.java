/*
 * A forward-moving view over table rows: position it with moveToFirst or moveToNext, read typed
 * values by column index, then close it.
 */
package ru.pelraro.optimum.schema;

import java.io.Closeable;
import java.util.UUID;

import ru.pelraro.optimum.sync.ColumnType;
import ru.pelraro.optimum.cache.SizedParcelInputStream;

public interface RowCursor extends Closeable {

    int getCount();

    boolean moveToFirst();

    boolean moveToNext();

    int getColumnIndex(String name);

    boolean isNull(int col);

    ColumnType getType(int col);

    int getInt(int col);

    double getDouble(int col);

    String getString(int col);

    SizedParcelInputStream getBlob(int col);

    /**
     * A GUID column's 16-byte blob.
     */
    UUID getUuid(int col);

    /**
     * Redeclared without IOException, so callers can close it without a try/catch.
     */
    @Override
    void close();
}
