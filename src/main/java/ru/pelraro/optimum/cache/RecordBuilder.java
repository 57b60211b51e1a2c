package ru.pelraro.optimum.cache;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import ru.pelraro.optimum.sync.ColumnType;

/**
 * Represents a builder of simple record writers that supports only fixed number
 * of columns and all of them must be not nullable.
 */
public class RecordBuilder {

    /**
     * Holds values in insertion order; that order is the column order written by buildWithCapacity
     * and must match the columns the reader declares.
     */
    private final ArrayList<Object> values = new ArrayList<>(10);

    private static void checkNotNull(Object value, String argumentName) {
        if (value == null) {
            throw new NullPointerException(argumentName + " is null");
        }
    }

    private RecordBuilder addValue(Object value, String argumentName) {
        checkNotNull(value, argumentName);
        values.add(value);
        return this;
    }

    /**
     * Adds an integer value to the current record.
     * 
     * @param value
     *            An integer value to add to writer.
     * @return The builder instance.
     */
    public RecordBuilder addInteger(int value) {
        // A primitive int is never null, so the null check is skipped.
        values.add(value);
        return this;
    }

    /**
     * Adds a string value to the current record. The argument cannot be null.
     * 
     * @param value
     *            The text value to be added to writer.
     * @return The builder instance.
     */
    public RecordBuilder addText(@NonNull String value) {
        return addValue(value, "str");
    }

    /**
     * Adds a unique identifier value to the current record. The argument cannot
     * be null.
     * 
     * @param value
     *            The guid value to be added to writer.
     * @return The builder instance.
     */
    public RecordBuilder addUuid(@NonNull UUID value) {
        return addValue(value, "uuid");
    }

    /**
     * Adds a collection of values to current record, preceded by the
     * collection size. An empty collection adds nothing. None of the items
     * may be null.
     *
     * @param collection
     *            A non-null collection of values.
     * @return The builder instance.
     */
    public RecordBuilder addCollection(@NonNull Collection<?> collection) {
        checkNotNull(collection, "collection");
        // An empty collection writes no size either, so the reader cannot tell it from a missing
        // column; the column count varies with the collection size.
        if (collection.size() != 0) {
            addInteger(collection.size());
            int i = 0;
            for (Object o : collection) {
                // The index goes into the message so a null item can be found; the items already
                // added stay in the builder when this throws.
                addValue(o, "item at " + i + " position");
                ++i;
            }
        }
        return this;
    }

    /**
     * Creates a new packet writer instance based on current builder internal
     * state. The method does not reset the internal state and further amendment
     * causes the following builds to be performed using extended state of the
     * builder.
     * 
     * @return A new instance of the packet writer with already written data.
     *         The writer is not thread-safe and could not be shared between
     *         threads.
     * @throws IOException
     *             An error happened during writing to virtual writer that
     *             resides in memory.
     */
    public PacketWriter build() throws IOException {
        return buildWithCapacity(64);
    }

    /**
     * Creates a new packet writer instance based on current builder internal
     * state. The method does not reset the internal state and further amendment
     * causes the following builds to be performed using extended state of the
     * builder.
     * 
     * @return A new instance of the packet writer with already written data.
     *         The writer is not thread-safe and could not be shared between
     *         threads.
     * @param capacity
     *            The initial storage capacity of the underlying in-memory
     *            buffer.
     * @throws IOException
     *             An error happened during writing to virtual writer that
     *             resides in memory.
     */
    public PacketWriter buildWithCapacity(int capacity) throws IOException {
        // The mask is written with no bits set, since every value is non-null; its size equals the
        // value count, which includes collection sizes and items.
        final BitArray nullMask = new BitArray(values.size());
        final PacketWriter writer = Codecs.createWriter(capacity);
        final PacketSession session = writer.getSession();
        // Record count of 1, which PacketCursor.open requires as the first int of the packet.
        session.writeInt(1);
        session.writeBitSet(nullMask);
        for (final Object o : values) {
            // The type checks run in this order and the first match wins; a value whose type is
            // not listed (Long or Boolean, for example) causes IllegalArgumentException.
            if (ColumnType.INTEGER.matches(o)) {
                session.writeInt((Integer) o);
            } else if (ColumnType.REAL.matches(o)) {
                session.writeDouble((Double) o);
            } else if (ColumnType.TEXT.matches(o)) {
                session.writeString((String) o);
            } else if (ColumnType.BLOB.matches(o)) {
                session.writeBytes((byte[]) o);
            } else if (ColumnType.GUID.matches(o)) {
                session.writeUuid((UUID) o);
            } else {
                throw new IllegalArgumentException();
            }
        }
        return writer;
    }
}
