package ru.pelraro.optimum.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.UUID;

/**
 * Port interface of de-serializer
 */
public interface DataReader {
    /**
     * Read an {@code int} value.
     *
     * @return The {@code int} value read.
     * @throws EOFException If this stream reaches the end before reading all
     *                      the bytes.
     * @throws IOException  If an I/O error occurs.
     */
    int readInt() throws IOException;

    /**
     * Reads a {@code double} value.
     *
     * @return The next eight bytes of the input stream, interpreted as
     * a {@code double} value.
     * @throws IOException If an I/O error occurs.
     */
    double readDouble() throws IOException;

    /**
     * Read a string value
     *
     * @return string value
     * @throws IOException if i/o error occurs
     */
    @NonNull
    String readString() throws IOException;

    /**
     * Read bytes from stream
     *
     * @return result or null
     * @throws IOException if i/o error occurs
     */
    @Nullable
    byte[] readBytes() throws IOException;

    /**
     * Read an {@code UUID} value
     *
     * @return value read
     * @throws IOException if i/o error occurs
     */
    UUID readUuid() throws IOException;

    /**
     * Read bits into specified storage
     *
     * @param array target storage
     * @throws IOException if i/o error occurs
     */
    void readInto(@NonNull BitArray array) throws IOException;

}
