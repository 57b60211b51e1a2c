/*
 * Serialises every row of a cursor into a packet session for a fixed list of columns. It writes a
 * row count, then for each row a null mask followed by the non-null values in column order. Each
 * row is scanned twice: first to build the mask and check types, then to write values. A type
 * mismatch is therefore raised before any of that row's values are written. close closes the
 * cursor.
 */
package ru.pelraro.optimum.cache;

import androidx.annotation.NonNull;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

import ru.pelraro.optimum.sync.ColumnType;
import ru.pelraro.optimum.schema.Column;
import ru.pelraro.optimum.schema.RowCursor;

public class RecordWriter implements Closeable {
    private final RowCursor cursor;
    private final List<Column> columns;

    public RecordWriter(RowCursor cursor, List<Column> columns) {
        this.cursor = cursor;
        this.columns = columns;
    }

    @Override
    public void close() {
        cursor.close();
    }

    /**
     * Write the cursor rows into the packet session.
     *
     * @param session received session
     * @return number of records written
     */
    public long writeRows(@NonNull PacketSession session) throws IOException {
        // The count is written before any row, even when the cursor is empty.
        session.writeInt(cursor.getCount());
        if (cursor.moveToFirst()) {
            // One mask of (columns + 7) / 8 bytes is reused for all rows, with bit i standing for
            // column i. For example, 10 columns give a 2-byte mask.
            BitArray mask = new BitArray(columns.size());
            do {
                for (int i = 0; i < columns.size(); i++) {
                    final Column column = columns.get(i);
                    final int iColumn = cursor.getColumnIndex(column.getName());
                    // A column that the cursor lacks is treated as null.
                    if (iColumn == -1 || cursor.isNull(iColumn)) {
                        mask.set(i);
                    } else {
                        final ColumnType actual = cursor.getType(iColumn);
                        // A non-null value must match the declared column type exactly (a GUID is
                        // stored as a blob); a mismatch aborts the whole write.
                        if (actual != column.getType()
                                && !(column.getType() == ColumnType.GUID && actual == ColumnType.BLOB)) {
                            throw new ColumnTypeException(column, actual);
                        }
                    }
                }
                session.writeBitSet(mask);
                for (int i = 0; i < columns.size(); i++) {
                    final Column column = columns.get(i);
                    final int iColumn = cursor.getColumnIndex(column.getName());
                    // Columns marked in the mask, including missing ones, get no value written, so
                    // only the mask tells which values follow.
                    if (iColumn == -1 || mask.get(i)) continue;
                    switch (column.getType()) {
                        case INTEGER:
                            session.writeInt(cursor.getInt(iColumn));
                            break;
                        case REAL:
                            session.writeDouble(cursor.getDouble(iColumn));
                            break;
                        case TEXT:
                            session.writeString(cursor.getString(iColumn));
                            break;
                        case BLOB: {
                            // The blob stream is closed once its bytes are copied, even if the
                            // copy throws.
                            try (SizedParcelInputStream blob = cursor.getBlob(iColumn)) {
                                session.writeStream(blob);
                            }
                            break;
                        }
                        case GUID:
                            session.writeUuid(cursor.getUuid(iColumn));
                            break;
                    }
                }
                // Cleared so that bits from this row do not carry into the next one.
                mask.clear();
            } while (cursor.moveToNext());
        }
        // Returns the cursor's count as a long, not a count of the rows visited.
        return cursor.getCount();
    }
}
