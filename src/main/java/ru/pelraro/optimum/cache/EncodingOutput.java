/*
 * Value writer whose bytes go into memory-mapped segments. Each typed write first asks the
 * SegmentedOutputStream to reserve room for the value, then passes the value to the inherited
 * writer. The reserved sizes are estimates, and the segmented stream still grows when a write runs
 * past its current chain. writeTo, size and reset act directly on that stream.
 */
package ru.pelraro.optimum.cache;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Segmented value writer for packet writing
 */
class EncodingOutput extends CheckedValueWriter {

    /**
     * Create segmented output stream writer
     *
     * @param source  segment source
     * @param maxSize size of the first allocated storage
     * @throws IOException if segment creation error occurs
     */
    EncodingOutput(@NonNull AbstractSegmentSource source, int maxSize) throws IOException {
        super(new SegmentedOutputStream(source, maxSize));
    }

    @Override
    public void writeStream(SizedParcelInputStream stream) throws IOException {
        if (stream != null) {
            getSegments().ensureCapacity(stream.getSize());
        }
        super.writeStream(stream);
    }

    @Override
    public void writeBytes(byte[] value) throws IOException {
        if (value != null) {
            getSegments().ensureCapacity(value.length);
        }
        super.writeBytes(value);
    }

    @Override
    public void writeDouble(double value) throws IOException {
        getSegments().ensureCapacity(8);
        super.writeDouble(value);
    }

    @Override
    public void writeInt(int value) throws IOException {
        getSegments().ensureCapacity(4);
        super.writeInt(value);
    }

    @Override
    public void writeString(String value) throws IOException {
        // Reserves two bytes per char before UTF-8 encoding, for example 20 bytes for a 10-char
        // string.
        getSegments().ensureCapacity(value.length() << 1);
        super.writeString(value);
    }

    @Override
    public void writeUuid(UUID value) throws IOException {
        getSegments().ensureCapacity(16);
        super.writeUuid(value);
    }

    @Override
    public void writeBitSet(BitArray value) throws IOException {
        // Reserves size() bytes, which is the bit capacity and so covers the size()/8 bytes the
        // array writes.
        getSegments().ensureCapacity(value.size());
        super.writeBitSet(value);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        getSegments().writeTo(out);
    }

    @Override
    int size() {
        return getSegments().size();
    }

    @Override
    void reset() {
        getSegments().reset();
    }

    private SegmentedOutputStream getSegments() {
        // The cast relies on the super constructor keeping the SegmentedOutputStream as out.
        return (SegmentedOutputStream) out;
    }

}
