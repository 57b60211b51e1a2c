/*
 * Holds one socket opened through a SocketFactory for a fixed target, and wraps its streams in
 * data reader and writer objects the first time each is requested. open must be called before
 * getInput or getOutput, which otherwise throw IllegalStateException. close releases the streams
 * and the socket and resets all three fields, so the connection can be opened again with the same
 * target.
 */
package ru.pelraro.optimum.connection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import ru.pelraro.optimum.cache.DataReaderStream;
import ru.pelraro.optimum.cache.DataWriterStream;

/**
 * A default implementation of {@code Connection} class that connects to a
 * network endpoint using one of the {@link SocketFactory} implementations.
 */
class SocketConnection implements Connection {

	private final SocketFactory factory;
	private final SocketTarget target;
	private Socket socket;
	private DataReaderStream input;
	private DataWriterStream output;

	SocketConnection(SocketFactory socketFactory, SocketTarget target) {
		this.factory = socketFactory;
		this.target = target;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void open() throws IOException {
		// Opening a second time without closing first throws, so an existing socket is never
		// silently replaced.
		checkState(false);
		final InetSocketAddress endpoint = new InetSocketAddress(
				target.getHost(), target.getPort());
		socket = factory.createSocket(
				endpoint, target.getConnectTimeout(), target.getReadTimeout());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void close() throws IOException {
		// The fields are cleared in finally, so the connection counts as closed even if closing a
		// stream or the socket throws.
		try {
			if (socket != null) {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}
				socket.close();
			}
		} finally {
			input = null;
			output = null;
			socket = null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DataReaderStream getInput() throws IOException {
		if (input == null) {
			checkState(true);
			// The socket stream is wrapped in a 4-byte buffer. The wrapper is cached and returned
			// on later calls until close.
			input = new DataReaderStream(new BufferedInputStream(socket.getInputStream(),
                    4));
		}
		return input;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DataWriterStream getOutput() throws IOException {
		if (output == null) {
			checkState(true);
			output = new DataWriterStream(new BufferedOutputStream(socket.getOutputStream(),
                    4));
		}
		return output;
	}

	@Override
	public SocketTarget getTarget() {
		return target;
	}

	/**
	 * With open true a socket must exist; with open false there must be none.
	 */
	private void checkState(boolean open) {
		if (open) {
			if (socket == null) {
				throw new IllegalStateException("The connection is not open");
			}
		} else if (socket != null) {
			throw new IllegalStateException("The connection is open");
		}
	}
}
