/*
 * Builds framed byte messages for a printer from a command code and parameters. The frame is a
 * start byte, a length byte, a rolling message index, the command code, six '0' filler bytes and a
 * delimiter. Then come each parameter's bytes with a trailing delimiter, an end byte, four
 * checksum digits and a terminator. The index counter is static, so every create call uses up one
 * index. Parameter length is checked before any byte is written.
 */
package ru.pelraro.android.optimum.printing.printing.printers.text.datecscmp10;

import java.util.Arrays;

public class Command
{
	@SuppressWarnings("unused")
	protected Commands	 _type = null;
	protected byte[] _data = null;

	private static final byte START = 0x01;
	private static final byte END = 0x05;
	private static final byte DELIMITER_ARG = 0x3B;
	private static final byte TERMINATOR = 0x03;

	// message index cycles through 32..127
	private static int _messageIndex = 32;

	public Command(Commands type, byte[] data)
	{
		_type = type;
		_data = data;
	}

	public byte[] getData()
	{
		return _data;
	}

	@SuppressWarnings("unused")
	public Commands getType()
	{
		return _type;
	}

	/**
	 * Returns the current index, then advances it; after 127 is handed out it wraps to 32.
	 */
	private static int getNextIndex()
	{
		int index = _messageIndex++;
		if (_messageIndex > 127)
			_messageIndex = 32;
		return index;
	}

	public static Command create(Commands type, Parameter[] params) throws InvalidParameters
	{
		// 11 header bytes, parameters, END, 4 checksum bytes and TERMINATOR
		int[] data = new int[10 + calculateParamsLegnth(params) + 1 + 6];
		data[0] = START;
		// Example: one 3-byte parameter counts as 4, giving 32 + 4 + 11 = 47.
		data[1] = 32 + calculateParamsLegnth(params) + 11; // header and parameters length
		data[2] = getNextIndex();// messageID
		data[3] = type.command;// code

		Arrays.fill(data, 4, 4 + 6, 0x30);
		data[10] = DELIMITER_ARG;

		int pos = 11;
		if (params != null && params.length > 0)
			for (Parameter p : params) {
				int[] pdata = p.getData();
				if (pdata != null) {
					pos = insert(data, pos, pdata);
					data[pos] = DELIMITER_ARG;
					pos++;
				}
			}
		data[pos] = END;
		// The checksum covers bytes 1 through END; with no parameters, END sits at 11, so 11 bytes
		// are summed.
		int[] ceckSumData = new int[pos + 1 - 1];
		for (int i = 1; i < pos + 1; i++) {
			ceckSumData[i - 1] = data[i];
		}
		pos++;
		// Four checksum bytes fill pos to pos+3 and the terminator lands in the array's last slot,
		// so the frame length is 17 plus the parameter length.
		pos = insert(data, pos, getCheckSum(ceckSumData));
		data[pos] = TERMINATOR;

		// Casting keeps the low 8 bits, so parameter values 0 to 255 come back unchanged.
		byte[] result = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			result[i] = (byte) data[i];
		}
		return new Command(type, result);
	}

	/**
	 * Counts each non-null parameter as its data length plus one delimiter byte. Throws once that
	 * total, plus the offset of 32 and the 11 header bytes, passes 255.
	 */
	private static int calculateParamsLegnth(Parameter[] params) throws InvalidParameters
	{
		int length = 0;
		if (params != null && params.length > 0) {
			for (int i = 0; i < params.length; i++) {
				int[] pdata = params[i].getData();
				if (pdata != null) {
					length += pdata.length + 1; // plus one byte for
												// delimiter
				}
			}
			if (length > 255 - 32 - 11)
				throw new InvalidParameters("Size of Message exceeded due to parameters Length!");
		}
		return length;

	}

	private static int[] getCheckSum(int[] data)
	{
		int sum = 0;
		for (int i = 0; i < data.length; i++) {
			sum += data[i];
		}
		// Example: sum 0x1A3 gives high byte 0x01 and low byte 0xA3, so the nibbles 0,1,A,3 become
		// 0x30,0x31,0x3A,0x33.
		int[] checkSum = { sum >> 8, sum & 0xff };
		// shift checksum to be readable as number!
		int[] result = { (checkSum[0] >> 4) + 0x30, (checkSum[0] & 0x0f) + 0x30, (checkSum[1] >> 4) + 0x30,
				(checkSum[1] & 0x0f) + 0x30 };
		return result;
	}

	/**
	 * Copies data into target from pos and returns the index just after the last copied element.
	 */
	private static int insert(int[] target, int pos, int[] data)
	{
		for (int i = pos; i < pos + data.length; i++)
			target[i] = data[i - pos];
		pos += data.length;
		return pos;
	}

}
