package ru.pelraro.optimum.cache;

import androidx.annotation.NonNull;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Packet writer providing a writing session and packet metadata.
 */
public interface PacketWriter extends Closeable, PacketMeta {

    /**
     * Session whose values go into this writer's buffer.
     */
    @NonNull
    PacketSession getSession();

    /**
     * Flush packet and contents to output
     *
     * @param out output stream
     * @throws IOException if error occurs
     */
    void writeTo(@NonNull OutputStream out) throws IOException;

}
