package ru.pelraro.android.optimum.sync;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Interface, used to provide access to internal values of packets of different types
 */
interface IPacket {

	/**
	 * Sends the command to server.
	 *
	 * @param stream DataOutputStream
	 * @throws IOException
	 */
	void send(DataOutputStream stream) throws IOException;

	/**
	 * Adds boolean value into the package.
	 */
	void addBoolean(boolean value);

	/**
	 * Adds binary array into the package.
	 */
	void addBlob(byte[] value);

	/**
	 * Adds integer value into the package.
	 */
	void addInt(int i);

	/**
	 * Adds string value into the package.
	 */
	void addString(String str);

	/**
	 * Adds double value into the package.
	 */
	void addDouble(double d);

	/**
	 * Adds date value into the package.
	 */
	void addDate(double value);

	/**
	 * Adds date value into the package.
	 */
	void addDate(Date dt);

	/**
	 * Returns size of transmission packet.
	 */
	int getSize();
}
