package ru.pelraro.optimum.cache;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;

/**
 * An output stream that computes the CRC32 of all data written through it and
 * provides typed write methods on top of it.
 */
abstract class CheckedValueWriter extends CheckedOutputStream implements
		PacketSession {

	/**
	 * Every typed write goes through this encoder, which writes back into this stream, so all
	 * encoded bytes are counted in the CRC32 checksum.
	 */
	private final DataWriterStream encoder;

	/**
	 * Creates a new CheckedValueWriter using the given OutputStream.
	 * 
	 * @param out
	 *            The underlying output stream.
	 */
	CheckedValueWriter(@NonNull OutputStream out) {
		super(out, new CRC32());
		// The encoder wraps this instance rather than the raw stream; passing the underlying
		// stream would bypass the checksum.
		this.encoder = new DataWriterStream(this);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void writeStream(SizedParcelInputStream stream) throws IOException {
		encoder.writeStream(stream);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void writeBytes(byte[] value) throws IOException {
		encoder.writeBytes(value);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void writeDouble(double value) throws IOException {
		encoder.writeDouble(value);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void writeInt(int value) throws IOException {
		encoder.writeInt(value);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void writeString(String value) throws IOException {
		encoder.writeString(value);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void writeUuid(UUID value) throws IOException {
		encoder.writeUuid(value);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void writeBitSet(BitArray value) throws IOException {
		encoder.writeBitSet(value);
	}

	abstract int size();
	abstract void writeTo(OutputStream output) throws IOException;
	abstract void reset();
}
