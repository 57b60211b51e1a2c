/*
 * Reads one packet's payload from an underlying stream within a byte budget set at construction,
 * and computes a CRC32 over every byte it passes through. The typed reads go through a
 * DataReaderStream that wraps this object itself, so ints, doubles, UUIDs and bit arrays also
 * lower remaining and feed the checksum. Once the budget reaches zero, any further read throws
 * EOFException instead of returning -1. Closing this object leaves the underlying stream open.
 */
package ru.pelraro.optimum.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

/**
 * Packet reader
 */
class CheckedPacketInput extends CheckedInputStream implements PacketReader {
    /**
     * Wraps this object, not the underlying stream, so that typed reads pass through the budget
     * and checksum logic below.
     */
    private final DataReaderStream reader = new DataReaderStream(this);
    private int remaining;

    CheckedPacketInput(@NonNull InputStream in, int remaining) {
        super(in, new CRC32());
        this.remaining = remaining;
    }

    @Override
    public int getChecksumValue() {
        // A CRC32 value fits in 32 bits, so the cast keeps the whole checksum as a signed int.
        return (int) getChecksum().getValue();
    }

    @Override
    public int read() throws IOException {
        if (this.remaining == 0) throw new EOFException();
        int value = super.read();
        if (value != -1) {
            --this.remaining;
        }
        return value;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (this.remaining == 0) throw new EOFException();
        // Caps the request at the budget. For example, with remaining 3 and len 10, at most 3
        // bytes are read and remaining drops to 0.
        int count = super.read(b, off, (this.remaining < len) ? this.remaining : len);
        if (count != -1) {
            this.remaining -= count;
        }
        return count;
    }

    @Override
    public int getRemaining() {
        return this.remaining;
    }

    @Override
    public double readDouble() throws IOException {
        return reader.readDouble();
    }

    @Override
    public int readInt() throws IOException {
        return reader.readInt();
    }

    @NonNull
    @Override
    public String readString() throws IOException {
        byte[] payload = readBytes();
        return payload == null ? "" : new String(payload, "utf-8");
    }

    @Nullable
    @Override
    public byte[] readBytes() throws IOException {
        final int size = reader.readInt();
        byte[] payload = null;
        if (size > 0) {
            // Rejects a length prefix larger than the unread budget before allocating, so a bad
            // prefix cannot force a large array. A size of 0 or less returns null.
            if (size > this.remaining) throw new EOFException();
            payload = new byte[size];
            int off = 0;
            while (off < size) {
                // Loops because read may return fewer bytes than requested. Each call also updates
                // remaining and the checksum.
                int count = read(payload, off, size - off);
                if (count < 0) throw new EOFException();
                off += count;
            }
        }
        return payload;
    }

    @Override
    public UUID readUuid() throws IOException {
        return reader.readUuid();
    }

    @Override
    public void readInto(@NonNull BitArray array) throws IOException {
        reader.readInto(array);
    }

    /**
     * Never close tunneled stream
     */
    @Override
    public void close() {
        //do nothing
    }

}
