package ru.pelraro.optimum.cache;

import androidx.annotation.NonNull;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import ru.pelraro.optimum.cache.PacketMeta.PacketType;

/**
 * Provides methods for creating {@link PacketReader} and {@link PacketWriter}
 * instances.
 * <p>
 * The instances are usually created using one of following methods:
 * <ul>
 * <li>{@link #emptyWriter()}</li>
 * <li>{@link #emptyReader()}</li>
 * <li>{@link #createWriter(int)}</li>
 * <li>{@link #createReader(InputStream, PacketType, int, int)}</li>
 * </ul>
 */
public class Codecs {

	/**
	 * Shared singletons; both keep no state, so one instance serves every caller.
	 */
	private static final PacketWriter EMPTY_WRITER = new EmptyWriter();
	private static final DataPacket EMPTY_READER = new EmptyReader();

	/**
	 * Stands for a packet with no payload: length, checksum and remaining count are all zero, and
	 * every read fails with EOFException instead of returning default values.
	 */
	static class EmptyReader implements DataPacket, PacketReader {

		@Override
		public byte[] readBytes() throws IOException {
			throw new EOFException();
		}

		@Override
		public String readString() throws IOException {
			throw new EOFException();
		}

		@Override
		public int readInt() throws IOException {
			throw new EOFException();
		}

		@Override
		public double readDouble() throws IOException {
			throw new EOFException();
		}

		@Override
		public UUID readUuid() throws IOException {
			throw new EOFException();
		}

		@Override
		public void readInto(BitArray target) throws IOException {
			throw new EOFException();
		}

		@Override
		public PacketType getType() {
			return PacketType.PARTIAL;
		}

		@NonNull
		@Override
		public PacketReader getHeader() {
			// The header reader is the packet itself, so header reads also end in EOFException.
			return this;
		}

		@Override
		public int getLength() {
			return 0;
		}

		@Override
		public int getChecksumValue() {
			return 0;
		}

		@Override
		public int getRemaining() {
			return 0;
		}
	}

	/**
	 * Writer counterpart of the empty packet: every write fails with EOFException, while writeTo
	 * and close do nothing, so the writer can still be sent or closed as an empty packet.
	 */
	static class EmptyWriter implements PacketWriter, PacketSession {

		@Override
		public void writeStream(SizedParcelInputStream stream)
				throws IOException {
			throw new EOFException();
		}

		@Override
		public void writeBytes(byte[] value) throws IOException {
			throw new EOFException();
		}

		@Override
		public void writeInt(int value) throws IOException {
			throw new EOFException();
		}

		@Override
		public void writeString(String value) throws IOException {
			throw new EOFException();
		}

		@Override
		public void writeUuid(UUID value) throws IOException {
			throw new EOFException();
		}

		@Override
		public void writeDouble(double value) throws IOException {
			throw new EOFException();
		}

		@Override
		public void writeBitSet(BitArray value) throws IOException {
			throw new EOFException();
		}

		@Override
		public PacketType getType() {
			return PacketType.PARTIAL;
		}

		@Override
		public void writeTo(@NonNull OutputStream stream) {}

		@Override
		public int getLength() {
			return 0;
		}

		@NonNull
		@Override
		public PacketSession getSession() {
			// The session is the writer itself, so writes through the session also throw.
			return this;
		}

		@Override
		public int getChecksumValue() {
			return 0;
		}

		@Override
		public void close() {}
	}

	/**
	 * Gets a packet writer that holds no data. Any attempt to write to it
	 * will cause an EOFException.
	 * 
	 * @return A {@link PacketWriter} instance that never accepts any data.
	 */
	public static PacketWriter emptyWriter() {
		return EMPTY_WRITER;
	}

	/**
	 * Gets a packet with no data. Any attempt to read from this packet will
	 * cause an EOFException.
	 * 
	 * @return A {@link DataPacket} instance that never provides any data.
	 */
	public static DataPacket emptyReader() {
		return EMPTY_READER;
	}

	/**
	 * Creates an instance of {@link DataPacket} using the specified input data and
	 * intrinsic properties. The input data is then used as packet payload and
	 * should not be read directly.
	 * 
	 * @param input
	 *            An input stream used to read payload data.
	 * @param version
	 *            The type of the packet.
	 * @param length
	 *            Length of the packet, in bytes.
	 * @param checksum
	 *            Checksum of the packet.
	 * @return New instance of {@link DataPacket}. An instance is not thread safe
	 *         and may not be shared between threads.
	 */
	public static DataPacket createReader(@NonNull InputStream input,
			@NonNull PacketType version, int length, int checksum) {
		// The payload reader is limited to length - 4 bytes; the last 4 of the stated length are
		// not counted as payload. A length of 10 leaves 6 payload bytes to read.
		return new PacketImpl(version, length, checksum,
				new CheckedPacketInput(input, length - 4));
	}

	/**
	 * Creates an instance of {@link PacketWriter} that allows to write data to
	 * an indefinitely sized memory buffer. When pushing large data to another
	 * endpoint {@link #createFileWriter(File, int)} should be preferred.
	 *
	 * @param initialBufferSize
	 *            Initial size of the buffer. Note, the creator must make sure
	 *            there will be enough memory on the device to grow over initial
	 *            buffer size.
	 * @return A new instance of {@link PacketWriter}. An instance is not thread
	 *         safe and may not be shared between threads.
	 */
	public static PacketWriter createWriter(int initialBufferSize) {
		return new PacketWriterImpl(new MemoryOutput(initialBufferSize));
	}

	/**
	 * Creates an instance of {@link PacketWriter} that allows to write data to
	 * an indefinitely sized file.
	 * 
	 * @param directory
	 *            The directory of the data files.
	 * @param initialBufferSize
	 *            Initial size of the in-memory buffer (used before the packet
	 *            data gets written to the file).
	 * @return A new instance of {@link PacketWriter}.
	 * @throws IOException
	 *             The file could not be open for writing.
	 */
	public static PacketWriter createFileWriter(final File directory,
			int initialBufferSize) throws IOException {
		// The file writer takes two fixed sizes of 131072 and 1048576 bytes for the paged segment
		// source; only initialBufferSize is up to the caller.
		final PagedSegmentSource source = new PagedSegmentSource(directory,
				131072,
				1048576);
		final EncodingOutput file = new EncodingOutput(source,
				initialBufferSize);

		return new PacketWriterImpl(file);
	}
}
