/*
 * Creates a connected socket to an endpoint, applying the given connect and read timeouts.
 */
package ru.pelraro.optimum.connection;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;

interface SocketFactory {

	Socket createSocket(SocketAddress endpoint, int connectionTimeout,
			int readTimeout) throws IOException;
}
