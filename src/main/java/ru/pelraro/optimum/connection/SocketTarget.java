package ru.pelraro.optimum.connection;

/**
 * Immutable interface that describes the properties of synchronization
 * connection.
 */
public interface SocketTarget {

	/**
	 * Gets the value of connection timeout that specifies the number of
	 * milliseconds to wait to connect to the socket.
	 * 
	 * @return The connection timeout for synch server.
	 */
	int getConnectTimeout();

	/**
	 * Gets the value of read timeout that specifies the number of milliseconds
	 * to wait between successive bytes to arrive while reading from a socket.
	 * 
	 * @return The read timeout for socket operations.
	 */
	int getReadTimeout();

	/**
	 * Gets the host name (IP address) of synch server to connect to.
	 * 
	 * @return The host name or IP address of the server.
	 */
	String getHost();

	/**
	 * Gets the port number of synch server to connect to.
	 * 
	 * @return The port number of server application.
	 */
	int getPort();
}
