/*
 * Builds an outgoing message as a list of byte arrays, one per appended piece, and keeps a running
 * byte total in size. Every number goes through ByteSwapper.swap and ConvertToByte before storage.
 * Strings and blobs get an int length prefix, and booleans and dates become ints. send writes the
 * pieces in order and flushes the stream; flush only empties the buffer.
 */
package ru.pelraro.android.optimum.sync.core;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.util.ByteSwapper;
import ru.pelraro.android.optimum.common.util.ConvertToByte;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.sync.log.Logger;

public class Packet implements IPacket {
	/**
	 * Package-visible so SendBuffer can write the total as its length prefix; it counts every
	 * appended byte, prefixes included.
	 */
	int size = 0;
	private final ArrayList<byte[]> buffer = new ArrayList<byte[]>();

	public Packet() {
		size = 0;
	}

	@Override
	public void send(DataOutputStream streamDestination) throws IOException {
		for (int i = 0; i < buffer.size(); i++) {
			streamDestination.write(buffer.get(i));
		}
		streamDestination.flush();
	}

	public final void addBoolean(boolean flag){
		// Boolean передаётся как Int
		this.addInt((flag ? 1 : 0 )); 
	}
	
	public final void addBlob(byte[] buf) {
		// The prefix is the byte count. The array is stored as given, not copied, so changing it
		// before send changes what is sent.
		addInt(buf.length);
		buffer.add(buf);
		size += buf.length;
	}

	public final void addInt(int i) {
		byte[] buf = ConvertToByte.toByte(ByteSwapper.swap(i));
		buffer.add(buf);
		size += buf.length;
	}

	public final void addString(String ss) {

		// The prefix is the char count, not the byte count. UTF-16LE uses two bytes per char, so
		// "ab" gives a prefix of 2 followed by 4 bytes.
		byte[] lenBuf = ConvertToByte.toByte(ByteSwapper.swap(ss.length()));
		buffer.add(lenBuf);
		size += lenBuf.length;

		try {
			byte[] buf = ss.getBytes("UTF-16LE");
			buffer.add(buf);
			size += buf.length;
		} catch (UnsupportedEncodingException e) {
			Logger.error(getClass().getSimpleName(), "Cannot encode string: ", e);
		}
	}

	public final void addDouble(double d) {
		byte[] dBuf = ConvertToByte.toByte(ByteSwapper.swap(d));
		buffer.add(dBuf);
		size += dBuf.length;
	}

	public final void addDate(double d) {
		addDate(DateUtils.from(d));
	}

	public final void addDate(Date date) {
		// A date is sent as the two ints from DateUtils.toIntArray, element 0 first.
		int[] dateInt = DateUtils.toIntArray(date);
		this.addInt(dateInt[0]);
		this.addInt(dateInt[1]);
	}

	/**
	 * Discards the pending pieces and resets size without writing anything.
	 */
	public final void flush() {
		buffer.clear();
		size = 0;
	}

	@Override
	public int getSize() {
		return size;
	}
}
