package ru.pelraro.optimum.cache;

import java.io.Closeable;

/**
 * Packet writing transaction
 */
public interface PacketSession extends Closeable, DataWriter {
}
