package ru.pelraro.android.optimum.sync;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.util.ByteSwapper;
import ru.pelraro.android.optimum.common.util.ConvertToByte;
import ru.pelraro.android.optimum.common.util.DateUtils;

/**
 * This object is used to transfer data from client to server. Values are
 * byte-swapped before being stored, so the server receives them in little
 * endian order of bytes.
 */
public class Packet implements IPacket {
	/**
	 * size size is amount of bytes delivered to server.
	 */
	int size = 0;

	private final ArrayList<byte[]> buffer = new ArrayList<byte[]>();

	public Packet() {
		size = 0;
	}

	public void send(DataOutputStream stream) throws IOException {

		byte[] data;
		for (int i = 0; i < buffer.size(); i++) {
			data = buffer.get(i);
			stream.write(data);
		}
		stream.flush();
	}

	/**
	 * Adds boolean value into the package.
	 */
	@Override
	public final void addBoolean(boolean value) {
		if (value) {
			addInt(1);
		} else {
			addInt(0);
		}
	}

	/**
	 * Adds binary array into the package.
	 */
	public final void addBlob(byte data[]) {
		// Length prefix comes first, then the raw bytes; the array is stored as given, so changing
		// it later changes what is sent.
		addInt(data.length);

		buffer.add(data);
		size += data.length;
	}

	/**
	 * Adds integer value into the package.
	 */
	@Override
	public final void addInt(int i) {
		byte data[] = ConvertToByte.toByte(ByteSwapper.swap(i));
		buffer.add(data);
		size += data.length;
	}

	/**
	 * Adds string value into the package.
	 */
	public final void addString(String str) {
		// The prefix is the character count, not the byte count; UTF-16LE uses two bytes per char,
		// so "ab" is prefix 2 followed by 4 bytes.
		byte data[] = ConvertToByte.toByte(ByteSwapper.swap(str.length()));
		buffer.add(data);
		size += data.length;

		try {
			data = str.getBytes("UTF-16LE");
			buffer.add(data);
			size += data.length;
		} catch (UnsupportedEncodingException e) {
			Logger.error(getClass().getSimpleName(), "Cannot encode string: ",
					e);
		}
	}

	/**
	 * Adds double value into the package.
	 */
	public final void addDouble(double d) {
		byte data[] = ConvertToByte.toByte(ByteSwapper.swap(d));
		buffer.add(data);
		size += data.length;
	}

	/**
	 * Adds date value into the package.
	 */
	@Override
	public final void addDate(double value) {
		Date date = DateUtils.from(value);
		addDate(date);
	}

	/**
	 * Adds date value into the package.
	 */
	@Override
	public final void addDate(Date value) {
		// A date goes out as two ints in the order DateUtils returns them.
		int[] arr = DateUtils.toIntArray(value);
		addInt(arr[0]);
		addInt(arr[1]);
	}

	/**
	 * Clears all data and sets size to 0.
	 */
	public final void flush() {
		// Drops buffered data so the packet can be reused from size 0.
		buffer.clear();
		size = 0;
	}

	/**
	 * Returns size of transmission packet.
	 */
	@Override
	public int getSize() {
		return size;
	}
}
