/*
 * Reads rows from a DataReader and turns each one into ContentValues keyed by column name, which
 * it passes to an optional handler. Each row starts with a null bitmap, followed by the values of
 * the non-null columns in column order, each decoded by its column type. The remaining row count
 * is shared state that goes down as rows are consumed, so a second readRecords call does not
 * reread them.
 */
package ru.pelraro.optimum.cache;

import android.content.ContentValues;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.List;

import ru.pelraro.optimum.schema.Column;

/**
 * Emulates {@link android.database.Cursor} and allows to extract one row at a
 * time. The class does not manage the input.
 */
class CursorImpl implements PacketCursor {

    @NonNull
    private final DataReader input;
    @NonNull
    private final List<Column> columns;
    /**
     * Number of rows not yet read from the input; it goes down by one for each row consumed.
     */
    private long remaining;

    CursorImpl(@NonNull DataReader input, @NonNull List<Column> columns,
            int remaining) throws IOException {
        if (input == null) {
            throw new NullPointerException("input == null");
        }
        if (columns == null || columns.isEmpty()) {
            throw new IllegalArgumentException("Columns cannot be empty");
        }
        this.input = input;
        this.columns = columns;
        this.remaining = remaining;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long readRecords(@Nullable RecordHandler handler)
            throws IOException {
        if (remaining > 0) {
            final ContentValues values = new ContentValues(columns.size());
            final BitArray nulls = new BitArray(columns.size());
            // Rows are read even when handler is null, so the input still moves past all of them.
            for (; remaining-- > 0;) {
                readRow(nulls, values);
                if (handler != null) {
                    handler.handleRecord(values);
                    // The same ContentValues object is reused for every row and cleared once the
                    // handler returns, so a handler must copy anything it wants to keep.
                    values.clear();
                }
            }
        }

        return remaining;
    }

    private void readRow(@NonNull BitArray nulls, @NonNull ContentValues values) throws IOException {
        // The bitmap has one bit per column. A set bit means no value was encoded for that column,
        // so nothing is read for it.
        input.readInto(nulls);
        for (int i = 0, count = columns.size(); i < count; ++i) {
            final Column column = columns.get(i);
            if (nulls.get(i)) {
                values.putNull(column.getName());
                continue;
            }
            // Values are read in column order, using the reader method that matches each type, so
            // the encoded order must match the column list exactly.
            switch (column.getType()) {
                case INTEGER:
                    values.put(column.getName(), input.readInt());
                    break;
                case REAL:
                    values.put(column.getName(), input.readDouble());
                    break;
                case TEXT:
                    values.put(column.getName(), input.readString());
                    break;
                case BLOB:
                    values.put(column.getName(), input.readBytes());
                    break;
                case GUID:
                    // GUID columns are stored in ContentValues in their string form.
                    values.put(column.getName(), input.readUuid().toString());
                    break;
            }
        }
    }
}
