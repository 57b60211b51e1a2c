/*
 * Turns a received packet into a stream of records, each delivered as ContentValues. open first
 * checks that columns were given. It then reads the records count from the packet header and
 * rejects any value but 1, and hands the packet, count and columns to createColumnCursor. That
 * method builds the record cursor through createCursor and wraps it in a VerifiedPacketReader over
 * the same packet, so callers of open always get the wrapper, not the bare cursor. The
 * integerColumn and textColumn helpers build the not-null column descriptions that callers pass to
 * open.
 */
package ru.pelraro.optimum.cache;

import android.content.ContentValues;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.optimum.sync.ColumnType;
import ru.pelraro.optimum.schema.Column;

/**
 * Provides sequential access to a data stream as a collection of content
 * values, a similar class to the {@link android.database.Cursor} class.
 * <p>
 * To use a {@code PacketCursor} instance, you should use the following pattern:
 * 
 * <pre>
 * PacketCursor cursor = PacketCursor.open(source, column, ...);
 * long remaining = cursor.readRecords(new RecordHandler() {
 *   public void handleRecord(ContentValues values) {
 *     doWork(values); // Handle the current record of the cursor.
 *   }
 * });
 * 
 * if (remaining &gt; 0) {
 *   throw new IllegalStateException();
 * }
 * </pre>
 * 
 * {@link RecordHandler} just needs to handle the current record represented by
 * a {@link ContentValues} object. The next record is read after the
 * {@link RecordHandler#handleRecord(ContentValues)} returns. All exceptions are
 * propagated to the caller and further iteration stops immediately.
 */
public interface PacketCursor {

    /**
     * Defines a callback used by the {@link #readRecords(RecordHandler)} method
     * to report about individual records as they are available from the data
     * stream.
     *
     */
    public interface RecordHandler {

        /**
         * Handles the single record. The record is represented by a content
         * values object with a key for each column. The values object is
         * cleared after the method returns.
         * 
         * @param values
         *            Instance of {@link ContentValues} that contains keys for
         *            each of the columns in the dataset.
         */
        void handleRecord(@NonNull ContentValues values);
    }

    /**
     * Gets an instance of {@code Column} that describes an integer field with a
     * given name.
     * 
     * @param name
     *            The column name.
     * @return New instance of {@code Column} class.
     */
    @NonNull
    static Column integerColumn(@NonNull String name) {
        // Every column these two helpers build is not null, so no nullable column comes from this
        // interface.
        return Column.notNullOfType(name, ColumnType.INTEGER);
    }

    /**
     * Gets an instance of {@code Column} that describes a text field with a
     * given name.
     * 
     * @param name
     *            The column name.
     * @return New instance of {@code Column} class.
     */
    @NonNull
    static Column textColumn(@NonNull String name) {
        // Text counterpart of integerColumn, also not null.
        return Column.notNullOfType(name, ColumnType.TEXT);
    }

    /**
     * Attempts to open the cursor using the packet as the data stream. The
     * caller must provide all columns of the dataset, at least one column is
     * strictly required. The packet starts with the records count, which must
     * be 1.
     * 
     * @param packet
     *            The data stream to use as the storage of records.
     * @param columns
     *            An array of dataset columns.
     * @return Cursor instance that iterates all the rows of the dataset.
     * @throws IOException
     *             Data could not be read from the stream or the records count
     *             is invalid.
     */
    static PacketCursor open(@NonNull DataPacket packet,
            @NonNull Column... columns) throws IOException {
        // At least one column is needed because each record starts with a null mask sized by the
        // column count.
        if (columns.length == 0) {
            // The check runs before anything is read, so an empty column array leaves the packet
            // header untouched.
            throw new IllegalArgumentException(
                    "Argument 'columns' cannot be empty.");
        }

        // createCursor calls getHeader on the packet again, so this reader and the one the cursor
        // uses come from two separate calls.
        final PacketReader reader = packet.getHeader();
        // The first int is the records count; only 1 is accepted, which matches what RecordBuilder
        // writes.
        final int recordsCount = reader.readInt();
        if (recordsCount != 1) {
            // A count of 0 or 2 both end here, as IOException rather than
            // IllegalArgumentException, since the fault lies in the data, not in the arguments.
            throw new IOException("Invalid records count");
        }

        // The value checked above, always 1 here, becomes the cursor's record count.
        return createColumnCursor(packet, recordsCount, Arrays.asList(columns));
    }

    /**
     * Builds the bare cursor with no check on the count. The count is taken as given, and the
     * column list is passed on in the order supplied.
     */
    static PacketCursor createCursor(@NonNull DataPacket packet, int recordsCount,
            @NonNull List<Column> columns) throws IOException {
        return new CursorImpl(packet.getHeader(), columns, recordsCount);
    }

    /**
     * open reaches this with a count it has already checked. Callers that call it directly supply
     * their own count, and nothing here validates it.
     */
    static PacketCursor createColumnCursor(@NonNull DataPacket packet, int recordsCount,
            @NonNull List<Column> columns) throws IOException {
        // The cursor is wrapped so that reading goes through a packet-verifying reader; both use
        // the same packet.
        return new VerifiedPacketReader(packet, //
                createCursor(packet, recordsCount, columns));
    }

    /**
     * Reads the remaining records and passes each of them to the handler.
     * 
     * @param handler
     *            The handler to use to deliver individual records to the
     *            consumer. If the {@code handler} is {@code null} then the
     *            records are consumed but not handled.
     * @return The value of the remaining records counter after reading.
     * @throws IOException
     *             The data cannot be read from source data stream.
     */
    long readRecords(@Nullable RecordHandler handler) throws IOException;
}
