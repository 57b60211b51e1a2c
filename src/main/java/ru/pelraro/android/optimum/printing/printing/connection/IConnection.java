/*
 * Common contract for device links: connect opens the link, the stream getters read and write,
 * disconnect closes it, and isConnected reports whether it is open.
 */
package ru.pelraro.android.optimum.printing.printing.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A link to a device (printer, fiscal register, barcode scanner): opened with connect, then read
 * and written through its streams.
 */
public interface IConnection {
    /**
     * @return true if the link is open afterwards.
     */
    boolean connect() throws IOException;

    void disconnect();

    boolean isConnected();

    OutputStream getOutputStream() throws IOException;

    InputStream getInputStream() throws IOException;
}
