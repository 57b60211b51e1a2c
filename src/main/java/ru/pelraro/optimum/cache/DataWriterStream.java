/*
 * Encodes values big-endian through a DataOutputStream around the given stream, mirroring
 * DataReaderStream: byte arrays, strings and streams get a 4-byte length prefix. Blob streams are
 * copied channel to channel through one reused direct buffer. The bulk write takes the same object
 * lock as that copy, so the two cannot interleave.
 */
package ru.pelraro.optimum.cache;

import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.UUID;

public class DataWriterStream extends FilterOutputStream implements DataWriter {
    /**
     * Reused 8192-byte direct buffer for writeStream. It is allocated on first use and guarded by
     * the object lock.
     */
    private ByteBuffer scratch;

    public DataWriterStream(OutputStream out) {
        super(new DataOutputStream(out));
    }

    @Override
    public void writeDouble(double value) throws IOException {
        dataOut().writeDouble(value);
    }

    @Override
    public void writeInt(int value) throws IOException {
        dataOut().writeInt(value);
    }

    @Override
    public void writeStream(SizedParcelInputStream value) throws IOException {
        // A null stream is written as a prefix of 0 with no body.
        int size = value == null ? 0 : value.getSize();
        writeInt(size);
        if (size > 0) {
            synchronized (this) {
                if (scratch == null) {
                    scratch = ByteBuffer.allocateDirect(8192);
                } else {
                    scratch.clear();
                }
                WritableByteChannel target = Channels.newChannel(DataWriterStream.this.out);
                ReadableByteChannel source = value.getChannel();
                // Each pass reads into the buffer, writes what the target accepts, then compacts
                // any leftover bytes to the front. size counts down by the bytes actually written.
                while (source.read(scratch) != -1) {
                    scratch.flip();
                    size -= target.write(scratch);
                    scratch.compact();
                }
                // After the source ends, drains the bytes still held in the buffer.
                scratch.flip();
                while (scratch.hasRemaining()) {
                    size -= target.write(scratch);
                }
            }
            // This check runs after the copy. For example, when a declared size of 100 meets a
            // 90-byte stream, the prefix and the 90 bytes are already in the output when the
            // exception is thrown.
            if (size != 0) throw new IOException("Value of 'size' is not equal to stream length");
        }
    }

    @Override
    public void writeBytes(byte[] value) throws IOException {
        writeInt(value.length);
        if (value.length > 0) {
            write(value);
        }
    }

    @Override
    public void writeString(String value) throws IOException {
        // An empty string writes only a prefix of 0, which DataReaderStream reads back as null and
        // turns into an empty string.
        writeBytes(value.getBytes("utf-8"));
    }

    @Override
    public void writeUuid(UUID value) throws IOException {
        dataOut().writeLong(value.getMostSignificantBits());
        dataOut().writeLong(value.getLeastSignificantBits());
    }

    @Override
    public void writeBitSet(BitArray value) throws IOException {
        value.writeTo(dataOut());
    }

    @Override
    public synchronized void write(byte[] b, int off, int len) throws IOException {
        super.write(b, off, len);
    }

    private DataOutputStream dataOut() {
        return (DataOutputStream) out;
    }

}
