/*
 * Builds TLS sockets by connecting a plain socket through the delegate factory, then layering TLS
 * over it, finishing the handshake and checking the certificate's host name with the platform's
 * default verifier. The single instance is created lazily under a class lock.
 */
package ru.pelraro.optimum.connection;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

class TlsSocketFactory implements SocketFactory {

	private static TlsSocketFactory INSTANCE;

	private final SocketFactory delegate;

	private TlsSocketFactory(SocketFactory delegateFactory) {
		delegate = delegateFactory;
	}

	static synchronized SocketFactory getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new TlsSocketFactory(PlainSocketFactory.getInstance());
		}
		return INSTANCE;
	}

	@Override
	public Socket createSocket(SocketAddress endpoint, int connectionTimeout,
			int readTimeout) throws IOException {
		try {
			// A new TLS context is built on every call, with the default key and trust managers
			// and a fresh random source.
			final SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, null, new SecureRandom());

			final Socket plainSocket = delegate.createSocket(
					endpoint, connectionTimeout, readTimeout);
			final SSLSocketFactory factory = context.getSocketFactory();

			// The host name checked against the certificate comes from the endpoint without a
			// reverse lookup. Other address types fall back to the peer's numeric address.
			final String host = endpoint instanceof InetSocketAddress
					? ((InetSocketAddress) endpoint).getHostString()
					: plainSocket.getInetAddress().getHostAddress();
			// Passing true means that closing the TLS socket also closes the plain socket
			// underneath.
			final SSLSocket sslSocket = (SSLSocket) factory.createSocket(
					plainSocket, host, plainSocket.getPort(), true);
			try {
				sslSocket.startHandshake();
				if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(
						host, sslSocket.getSession())) {
					throw new SSLPeerUnverifiedException(
							"Host name does not match the certificate: " + host);
				}
			} catch (IOException e) {
				// On a handshake or host name failure the TLS socket is closed before the
				// exception is rethrown, which also closes the plain socket.
				sslSocket.close();
				throw e;
			}
			return sslSocket;
		} catch (GeneralSecurityException e) {
			// Security setup errors are wrapped in IOException, so callers only have to handle one
			// exception type.
			throw new IOException("Unable to create secure connection", e);
		}
	}
}
