/*
 * Input stream over a file descriptor that also carries a byte size declared by the caller.
 * DataWriterStream writes that size as the length prefix. Negative sizes are rejected.
 */
package ru.pelraro.optimum.cache;

import android.os.ParcelFileDescriptor;

public class SizedParcelInputStream extends ParcelFileDescriptor.AutoCloseInputStream {
    private final int size;

    public SizedParcelInputStream(int size, ParcelFileDescriptor fd) {
        super(fd);
        if (size < 0) throw new IllegalArgumentException("size < 0");
        this.size = size;
    }

    public int getSize() {
        return size;
    }

}
