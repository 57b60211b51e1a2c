/*
 * Reports a link that always connects: the flag only follows connect and disconnect, and each
 * stream getter returns a new stream.
 */
package ru.pelraro.android.optimum.printing.printing.connection;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Connection of a local printer (PDF): no device behind it, so what is written is dropped and
 * nothing is ever read.
 */
public class NowhereConnection implements IConnection {
    private boolean _connected = false;

    @Override
    public boolean connect() {
        _connected = true;
        return true;
    }

    @Override
    public void disconnect() {
        _connected = false;
    }

    @Override
    public boolean isConnected() {
        return _connected;
    }

    @Override
    public OutputStream getOutputStream() {
        // Both write overloads are overridden, so array writes skip OutputStream's default
        // byte-by-byte loop.
        return new OutputStream() {
            @Override
            public void write(int b) {
            }

            @Override
            public void write(byte[] b, int off, int len) {
            }
        };
    }

    @Override
    public InputStream getInputStream() {
        // The stream is empty, so every read returns -1 at once.
        return new ByteArrayInputStream(new byte[0]);
    }
}
