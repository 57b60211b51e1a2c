package ru.pelraro.optimum.cache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Caching value writer for small amount of data
 */
class MemoryOutput extends CheckedValueWriter {
    /**
     * Creates memory-cached output stream writer
     *
     * @param size initial capacity of buffer
     */
    MemoryOutput(int size) {
        super(new ByteArrayOutputStream(size));
    }

    @Override
    void writeTo(OutputStream out) throws IOException {
        // Copies the buffered bytes without clearing them.
        getBuffer().writeTo(out);
    }

    @Override
    int size() {
        return getBuffer().size();
    }

    @Override
    void reset() {
        getBuffer().reset();
    }

    private ByteArrayOutputStream getBuffer() {
        return (ByteArrayOutputStream) this.out;
    }

}
