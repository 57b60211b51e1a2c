package ru.pelraro.optimum.cache;

import androidx.annotation.NonNull;

/**
 * Received packet: metadata plus a header reader positioned on its payload.
 */
public interface DataPacket extends PacketMeta {

    /**
     * Get packet header reader
     *
     * @return header reader
     */
    @NonNull
    PacketReader getHeader();

}
