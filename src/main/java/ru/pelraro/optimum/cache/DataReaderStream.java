/*
 * Decodes big-endian values through a DataInputStream wrapped around the given stream. Strings and
 * byte arrays carry a 4-byte length prefix, the same form DataWriterStream writes.
 */
package ru.pelraro.optimum.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Packet-friendly de-serializer
 */
public class DataReaderStream extends FilterInputStream implements DataReader {

    public DataReaderStream(InputStream in) {
        super(new DataInputStream(in));
    }

    @Override
    public double readDouble() throws IOException {
        return dataIn().readDouble();
    }

    @Override
    public int readInt() throws IOException {
        return dataIn().readInt();
    }

    @Override
    @NonNull
    public String readString() throws IOException {
        byte[] payload = readBytes();
        return payload == null ? "" : new String(payload, "utf-8");
    }

    @Nullable
    @Override
    public byte[] readBytes() throws IOException {
        final int size = readInt();
        byte[] payload = null;
        // A prefix of 0 or below yields null instead of an empty array, and readString turns that
        // null into an empty string.
        if (size > 0) {
            payload = new byte[size];
            dataIn().readFully(payload);
        }
        return payload;
    }

    @Override
    public UUID readUuid() throws IOException {
        // Java evaluates arguments left to right, so the first long read becomes the most
        // significant half, matching DataWriterStream.writeUuid.
        return new UUID(dataIn().readLong(), dataIn().readLong());
    }

    @Override
    public void readInto(@NonNull BitArray array) throws IOException {
        // Reads exactly as many bytes as the array holds, which is its bit capacity divided by 8.
        array.readFrom(dataIn());
    }

    private DataInputStream dataIn() {
        return (DataInputStream) this.in;
    }

}
