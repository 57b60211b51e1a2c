/*
 * Output stream that writes into a growing chain of mapped segments taken from a SegmentSource.
 * head holds the whole chain and its capacity, tail is the segment being filled, and count is the
 * number of bytes written. When tail's buffer fills, ensureCapacity appends segments if the chain
 * is too short, and tail moves to the next segment. Segments fill strictly in order, which lets
 * writeTo and reset stop at the first empty segment. reset keeps every segment for reuse, while
 * close deletes them all.
 */
package ru.pelraro.optimum.cache;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

class SegmentedOutputStream extends OutputStream {
    private final SegmentSource source;
    private SegmentChain head;
    private MappedSegment tail;
    private int count;

    SegmentedOutputStream(SegmentSource source, int initial) throws IOException {
        this.source = source;
        this.head = source.allocate(initial);
        this.tail = head.getFirst();
    }

    private void addCount(int value) {
        count += value;
        // Saturates at Integer.MAX_VALUE instead of wrapping to a negative value.
        if (count < 0) count = Integer.MAX_VALUE;
    }

    void ensureCapacity(int length) throws IOException {
        // For example, an 8192-byte chain with 8000 bytes written and 300 needed has 192 free, so
        // 108 more bytes are requested from the source.
        int capacity = head.getLength() - count;
        if (capacity < length) {
            head = head.append(source.allocate(length - capacity));
        }
    }

    @Override
    public synchronized void write(int data) throws IOException {
        if (tail.getBuffer().remaining() == 0) {
            // After a reset the chain may already have a next segment, and then nothing new is
            // allocated.
            ensureCapacity(1);
            tail = tail.getNext();
        }
        tail.getBuffer().put((byte) data);
        addCount(1);
    }

    @Override
    public void write(@NonNull byte[] b, int off, int len) throws IOException {
        synchronized (this) {
            if (off < 0 || off > b.length || len < 0 || off + len - b.length > 0) {
                throw new IndexOutOfBoundsException();
            }
            while (len > 0) {
                ByteBuffer buffer = tail.getBuffer();
                int length = buffer.remaining();
                if (length == 0) {
                    // Reserves room for all remaining bytes at once rather than one segment at a
                    // time.
                    ensureCapacity(len);
                    tail = tail.getNext();
                } else {
                    if (length >= len) length = len;
                    buffer.put(b, off, length);
                    off += length;
                    len -= length;
                    addCount(length);
                }
            }
        }
    }

    @Override
    public void close() throws IOException {
        synchronized (this) {
            IOException error = null;
            MappedSegment segment = head.getFirst();
            while (segment != null) {
                try {
                    segment.close();
                } catch (IOException ex) {
                    // Keeps closing the rest of the chain, and only the last failure is rethrown.
                    error = ex;
                }
                segment = segment.getNext();
            }
            if (error != null) throw error;
        }
    }

    void writeTo(@NonNull OutputStream target) throws IOException {
        synchronized (this) {
            MappedSegment segment = this.head.getFirst();
            while (segment != null) {
                ByteBuffer buffer = segment.getBuffer();
                int length = buffer.position();
                // Stops at the first unwritten segment, since segments are filled in order.
                if (length == 0) break;
                for (int i = 0; i < length; ++i) {
                    // The absolute get leaves the buffer's position, and so the written length,
                    // unchanged.
                    target.write(buffer.get(i));
                }
                segment = segment.getNext();
            }
        }
    }

    synchronized int size() {
        return this.count;
    }

    void reset() {
        synchronized (this) {
            this.tail = this.head.getFirst();
            this.count = 0;
            MappedSegment segment = this.head.getFirst();
            while (segment != null) {
                ByteBuffer buffer = segment.getBuffer();
                // Segments after the first empty one have not been written since the last reset,
                // so clearing stops there.
                if (buffer.position() == 0) return;
                buffer.clear();
                segment = segment.getNext();
            }
        }
    }

}
