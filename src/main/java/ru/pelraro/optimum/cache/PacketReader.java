package ru.pelraro.optimum.cache;

/**
 * Packet reading extension of de-serialization interface
 */
public interface PacketReader extends DataReader {

    /**
     * Get packet payload checksum
     *
     * @return payload checksum
     */
    int getChecksumValue();

    /**
     * Get remaining number of bytes to read
     *
     * @return remaining bytes
     */
    int getRemaining();

}
