/*
 * Opens a plain TCP socket to an IPv4 address and port and exposes its streams through
 * IConnection. connect waits for the link with a timeout, keeps the socket only on success, and
 * does nothing while the link is open. disconnect closes the socket and forgets it.
 */
package ru.pelraro.android.optimum.printing.printing.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.regex.Pattern;

/**
 * TCP connection to a network printer (raw port, 9100 by default).
 */
public class WiFiConnection implements IConnection {
    /**
     * "ip:port": group 1 is the IPv4 address, group 2 the port.
     */
    public static final Pattern PATTER_ADDRESS =
            Pattern.compile("^((?:\\d{1,3}\\.){3}\\d{1,3}):(\\d{1,5})$");

    /**
     * Timeout in milliseconds, as Socket.connect takes it.
     */
    private static final int CONNECT_TIMEOUT = 5000;

    private final String _ip;
    private final int _port;
    private Socket _socket = null;

    public WiFiConnection(String ip, int port) {
        _ip = ip;
        _port = port;
    }

    @Override
    public boolean connect() throws IOException {
        if (isConnected())
            return true;
        if (_ip == null)
            throw new IOException("Printer address is not set");

        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(_ip, _port), CONNECT_TIMEOUT);
        } catch (IOException e) {
            // The unconnected socket is closed before the rethrow, and _socket keeps its previous
            // value.
            socket.close();
            throw e;
        }
        _socket = socket;
        return true;
    }

    @Override
    public void disconnect() {
        if (_socket != null) {
            try {
                _socket.close();
            } catch (IOException e) {
                // closed anyway
            }
            _socket = null;
        }
    }

    @Override
    public boolean isConnected() {
        // Socket.isConnected stays true after close on a socket that once connected, so isClosed
        // is checked too.
        return _socket != null && _socket.isConnected() && !_socket.isClosed();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        if (_socket == null)
            throw new IOException("Not connected");
        return _socket.getOutputStream();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (_socket == null)
            throw new IOException("Not connected");
        return _socket.getInputStream();
    }
}
