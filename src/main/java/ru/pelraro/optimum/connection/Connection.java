package ru.pelraro.optimum.connection;

import java.io.Closeable;
import java.io.IOException;

import ru.pelraro.optimum.cache.DataReaderStream;
import ru.pelraro.optimum.cache.DataWriterStream;

/**
 * Represents a two-way connection to the target host using synchronous two-way
 * data stream. The instances of this class may not be shared among threads.
 */
public interface Connection extends Closeable {

	/**
	 * Opens the connection and allows to use it for both input and output
	 * operations.
	 * 
	 * @throws IOException
	 *             Connection cannot be established.
	 * @throws IllegalStateException
	 *             The connection is already opened.
	 */
	void open() throws IOException;

	/**
	 * Closes the connection if it is not yet closed and ensures that
	 * {@link #getInput()} and {@link #getOutput()} streams is not available
	 * after the close method is executed.
	 * 
	 * @throws IOException
	 *             An error happened during data stream finalization.
	 */
	@Override
	void close() throws IOException;

	/**
	 * Opens the input data stream to read data from, if it is not opened yet.
	 * 
	 * @return The data stream to read data from an established connection.
	 * @throws IOException
	 *             The stream cannot be opened.
	 * @throws IllegalStateException
	 *             The connection is not open.
	 */
	DataReaderStream getInput() throws IOException;

	/**
	 * Opens the output data stream to write data to, if is is not opened yet.
	 * 
	 * @return The data stream to write data to an established connection.
	 * @throws IOException
	 *             The stream cannot be opened.
	 * @throws IllegalStateException
	 *             The connection is not open.
	 */
	DataWriterStream getOutput() throws IOException;

	/**
	 * Gets the parameters describing the connection location and socket-level
	 * parameters (e.g. timeouts).
	 * 
	 * @return The communication parameters. This parameters do not change
	 *         between calls to {@link #close()} and {@link #open()}.
	 */
	SocketTarget getTarget();
}
