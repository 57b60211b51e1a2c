/*
 * Opens unencrypted TCP sockets through one shared instance that holds no state.
 */
package ru.pelraro.optimum.connection;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;

class PlainSocketFactory implements SocketFactory {

	private static final SocketFactory INSTANCE = new PlainSocketFactory();

	private PlainSocketFactory() {
	}

	static SocketFactory getInstance() {
		return INSTANCE;
	}

	@Override
	public Socket createSocket(SocketAddress endpoint, int connectionTimeout,
			int readTimeout) throws IOException {
		final Socket socket = new Socket();
		// The read timeout is set before connecting, so it already covers the first read.
		socket.setSoTimeout(readTimeout);
		socket.connect(endpoint, connectionTimeout);
		return socket;
	}
}
