/*
 * Contract for building an outgoing binary message by appending typed values in call order,
 * reading the accumulated byte size, and writing everything to a stream.
 */
package ru.pelraro.android.optimum.sync.core;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public interface IPacket {
	
	/**
	 * The receiver reads values in the same order they are added, so call order is part of the
	 * wire format.
	 */
	public void addInt(int i);

	/**
	 * Write string to byte buffer prefixed with its length.
	 * 
	 * @param ss
	 *            The source string.
	 */
	public void addString(String ss);

	/**
	 * Write decimal to byte buffer as a double.
	 * 
	 * @param d
	 *            The decimal value.
	 */
	public void addDouble(double d);

	/**
	 * Write date time, given as a double number, to a byte buffer.
	 * 
	 * @param d
	 *            The date time.
	 */
	public void addDate(double d);


	public void addDate(Date date);

	public void addBlob(byte[] b);

	public void addBoolean(boolean b);

	public int getSize();

	public void send(DataOutputStream streamDestination) throws IOException;

}
