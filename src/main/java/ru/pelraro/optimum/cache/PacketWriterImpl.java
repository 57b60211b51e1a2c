/*
 * Builds one packet in a CheckedValueWriter. Values go in through the session, length and checksum
 * are read from the buffer, and writeTo copies the bytes out. Read the length and checksum before
 * closing the session, because closing empties the buffer and zeroes the checksum for the next
 * packet. Closing the writer itself closes the buffer.
 */
package ru.pelraro.optimum.cache;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Packet writer exposing the buffered value writer through a session. Closing the session resets the buffer and its
 * checksum.
 */
class PacketWriterImpl implements PacketWriter {
    private final CheckedValueWriter buffer;
    /**
     * A single session instance is reused for every packet, and each of its write methods forwards
     * directly to the buffer.
     */
    private final PacketSession session = new PacketSession() {
        @Override
        public void close() throws IOException {
            buffer.reset();
            buffer.getChecksum().reset();
        }

        @Override
        public void writeStream(SizedParcelInputStream value) throws IOException {
            buffer.writeStream(value);
        }

        @Override
        public void writeBytes(byte[] value) throws IOException {
            buffer.writeBytes(value);
        }

        @Override
        public void writeDouble(double value) throws IOException {
            buffer.writeDouble(value);
        }

        @Override
        public void writeInt(int value) throws IOException {
            buffer.writeInt(value);
        }

        @Override
        public void writeString(String value) throws IOException {
            buffer.writeString(value);
        }

        @Override
        public void writeUuid(UUID value) throws IOException {
            buffer.writeUuid(value);
        }

        @Override
        public void writeBitSet(BitArray value) throws IOException {
            buffer.writeBitSet(value);
        }
    };

    PacketWriterImpl(CheckedValueWriter buffer) {
        this.buffer = buffer;
    }

    @Override
    public int getChecksumValue() {
        // Keeps the low 32 bits of the checksum value as a signed int.
        return (int) buffer.getChecksum().getValue();
    }

    @Override
    public PacketType getType() {
        // Every packet from this writer reports PARTIAL.
        return PacketType.PARTIAL;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        buffer.writeTo(out);
    }

    @Override
    public int getLength() {
        return buffer.size();
    }

    @Override
    public PacketSession getSession() {
        return session;
    }

    @Override
    public void close() throws IOException {
        buffer.close();
    }

}
