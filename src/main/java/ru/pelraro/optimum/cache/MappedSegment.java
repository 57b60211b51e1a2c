/*
 * One memory-mapped file region used as write storage, linked to the next segment to form a chain.
 * The file is opened read-write and mapped from offset 0 for length bytes. close closes the file,
 * then deletes it, and throws if deletion fails.
 */
package ru.pelraro.optimum.cache;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

class MappedSegment implements Closeable {
    private final RandomAccessFile file;
    private final MappedByteBuffer buffer;
    private final File backingFile;
    private MappedSegment next;

    MappedSegment(File backingFile, int length) throws IOException {
        file = new RandomAccessFile(backingFile, "rw");
        buffer = file.getChannel().map(FileChannel.MapMode.READ_WRITE, 0, length);
        this.backingFile = backingFile;
    }

    ByteBuffer getBuffer() {
        return buffer;
    }

    /**
     * Returns the new segment, so tail = tail.setNext(x) advances the tail in one step.
     */
    MappedSegment setNext(MappedSegment next) {
        this.next = next;
        return next;
    }

    MappedSegment getNext() {
        return next;
    }

    @Override
    public void close() throws IOException {
        file.close();
        if (!backingFile.delete()) {
            throw new IOException("Can't deleteAll " + backingFile);
        }
    }

}
