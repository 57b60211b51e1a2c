package ru.pelraro.optimum.connection;

/**
 * Represents a value object that contains synchronization connection
 * parameters.
 */
class SocketTargetValue implements SocketTarget {

	private final String host;
	private final int port;
	private final int connectTimeout;
	private final int readTimeout;

	/**
	 * Initializes a new instance of synchronization connection target.
	 * 
	 * @param connectTimeout
	 *            The value of connection timeout that specifies the number of
	 *            milliseconds to wait to connect to the socket.
	 * @param readTimeout
	 *            The value of read timeout that specifies the number of
	 *            milliseconds to wait between successive bytes to arrive while
	 *            reading from a socket.
	 * @param host
	 *            The host name (IP address) to connect to.
	 * @param port
	 *            The port number to connect to.
	 */
	SocketTargetValue(int connectTimeout, int readTimeout, String host, int port) {
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
		this.host = host;
		this.port = port;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		// An exact class match is required, so subclass instances are never equal.
		if (o == null || o.getClass() != getClass()) {
			return false;
		}

		final SocketTargetValue that = (SocketTargetValue) o;
		// Host names are compared ignoring case, but hashCode uses case-sensitive String.hashCode,
		// so equal targets whose hosts differ in case may get different hash codes.
		return connectTimeout == that.connectTimeout //
				&& readTimeout == that.readTimeout //
				&& port == that.port //
				&& (host == null ? that.host == null : host
						.compareToIgnoreCase(that.host) == 0);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getConnectTimeout() {
		return connectTimeout;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getReadTimeout() {
		return readTimeout;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getHost() {
		return host;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getPort() {
		return port;
	}

	@Override
	public int hashCode() {
		// host.hashCode() throws NullPointerException when host is null, though equals accepts a
		// null host.
		return ((connectTimeout * 31 + readTimeout) * 31 + host.hashCode())
				* 31 + port;
	}
}
