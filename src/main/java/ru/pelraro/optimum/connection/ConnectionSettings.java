package ru.pelraro.optimum.connection;

import java.util.concurrent.TimeUnit;

import ru.pelraro.optimum.ConnectionParameters;

/**
 * Represents a set of settings for connection to synchronization server.
 */
public class ConnectionSettings implements ConnectionParameters {

	private SocketFactory socketFactory;
	private String host;
	private int port;
	private int readTimeout;
	private int connectTimeout;

	public ConnectionSettings() {
		socketFactory = PlainSocketFactory.getInstance();
		// Both timeouts default to one minute, 60000 ms; TimeUnit returns a long, which is cast to
		// the int the socket API takes.
		readTimeout = (int) TimeUnit.MINUTES.toMillis(1);
		connectTimeout = (int) TimeUnit.MINUTES.toMillis(1);
	}

	/**
	 * Creates synchronization connection based on current set of parameters.
	 * 
	 * @return An instance of {@link Connection} object that can be used to open
	 *         a connection.
	 * @throws IllegalArgumentException
	 *             The host is null or empty.
	 */
	public Connection build() {
		// Only the host is validated; the port defaults to 0 and is passed on unchecked.
		if (host == null || host.length() == 0) {
			throw new IllegalArgumentException("Host is null or empty");
		}

		// Settings are copied into an immutable target, so later changes to this builder do not
		// affect connections already built.
		final SocketTarget target = new SocketTargetValue(connectTimeout,
				readTimeout, host, port);
		return new SocketConnection(socketFactory, target);
	}

	/**
	 * Specifies whether the connection to synchronization server should use a
	 * secure channel (TLS) or a plain one.
	 * 
	 * @param value
	 *            Value that indicates whether the secure channel is required.
	 * @return The current instance of settings.
	 */
	public ConnectionSettings setSecure(boolean value) {
		socketFactory = value ? TlsSocketFactory.getInstance()
				: PlainSocketFactory.getInstance();
		return this;
	}

	/**
	 * Changes connection timeout.
	 * 
	 * @param value
	 *            The new value of connection timeout.
	 * @return The current instance of settings.
	 */
	public ConnectionSettings setConnectTimeout(int value) {
		connectTimeout = value;
		return this;
	}

	/**
	 * Changes connection read timeout.
	 * 
	 * @param value
	 *            The new value of read timeout.
	 * @return The current instance of settings.
	 */
	public ConnectionSettings setReadTimeout2(int value) {
		readTimeout = value;
		return this;
	}

	/**
	 * Changes host to connect to.
	 * 
	 * @param value
	 *            The new host name.
	 * @return The current instance of settings.
	 */
	public ConnectionSettings setHost(String value) {
		host = value;
		return this;
	}

	/**
	 * Changes port number to connect to.
	 * 
	 * @param value
	 *            The new port number.
	 * @return The current instance of settings.
	 */
	public ConnectionSettings setPort(int value) {
		port = value;
		return this;
	}

	/**
	 * The ConnectionParameters methods delegate to the setters and return this same instance.
	 */
	@Override
	public ConnectionParameters useSecureConnection(boolean value) {
		return setSecure(value);
	}

	@Override
	public ConnectionParameters setConnectionTimeout(int value) {
		return setConnectTimeout(value);
	}

	@Override
	public ConnectionParameters setReadTimeout(int value) {
		return setReadTimeout2(value);
	}

	@Override
	public ConnectionParameters setHostName(String value) {
		return setHost(value);
	}

	@Override
	public ConnectionParameters setPortNumber(int value) {
		return setPort(value);
	}
}
