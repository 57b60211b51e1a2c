package ru.pelraro.optimum.cache;

import java.io.IOException;
import java.util.UUID;

/**
 * Port interface of serializer
 */
public interface DataWriter {

    /**
     * Writes an {@code double} value.
     *
     * @throws IOException If an I/O error occurs.
     */
    void writeDouble(double value) throws IOException;

    /**
     * Write a {@code int} value
     *
     * @throws IOException  If an error occurs.
     */
    void writeInt(int value) throws IOException;

    /**
     * Write a {@code String} value.
     *
     * @throws IOException If an I/O error occurs.
     */
    void writeString(String value) throws IOException;

    /**
     * Writes an {@code UUID} value.
     *
     * @param value The value to write.
     * @throws IOException If an I/O error occurs.
     */
    void writeUuid(UUID value) throws IOException;

    /**
     * Write a bit set
     *
     * @param value bit set value
     * @throws IOException If an I/O error occurs
     */
    void writeBitSet(BitArray value) throws IOException;

    /**
     * Writes a {@code SizedParcelInputStream} value as a length-prefixed blob.
     *
     * @param value The value to write.
     * @throws IOException If an I/O error occurs.
     */
    void writeStream(SizedParcelInputStream value) throws IOException;

    /**
     * Write a byte array.
     * Array will be serialized in the following format: {@code [INT: array length][...array bytes...]}.
     *
     * @param value array to write
     * @throws IOException if an I/O error occurs
     */
    void writeBytes(byte[] value) throws IOException;

}
