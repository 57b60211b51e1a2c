package ru.pelraro.android.optimum.printing.printers.text.datecscmp10;

import java.util.Arrays;

/**
 * Builds one framed printer message: START, length, sequence index, command code, reserved bytes,
 * delimited parameters, END, four-digit checksum and TERMINATOR.
 */
public class Command {

	private static int _messageIndex = 32; // space 

	protected Commands _type = null;
	protected byte[] _data = null;
	
	public Command(Commands command, byte[] data) {
		_type = command;
		_data = data;
	}
	
	public byte[] getData() {
		return _data;
	}
	
	public Commands getType() {
		return _type;
	}
	
	// protocol consts
	private static final byte START = 0x01;
	private static final byte END = 0x05;
	private static final byte DELIMITER_ARG = 0x3B; // ';'
	private static final byte TERMINATOR = 0x03;

	/**
	 * Sequence index runs 32..127 and wraps back to 32, so it always stays a printable ASCII byte;
	 * the counter is static and shared by all messages.
	 */
	private static int getNextIndex() {
		int current = _messageIndex;
		_messageIndex++;
		if (_messageIndex > 127) {
			_messageIndex = 32;
		}
		return current;
	}

	public static Command create(Commands command, Parameter[] params) throws InvalidParameters {

		// message Length
		// START(1 byte) + Length(1 byte) + Index(1 byte) + Command(1 byte) + Reserved(6 byte) + 
		// Delimiter(1 byte) + Parameters [optional], each followed by Delimiter(1 byte)
		int messageLength = 11;

		messageLength += calculateParamsLegnth(params);
		
		// reserve additional space for END(1 byte), CheckSum(4 byte) and TERMINATOR(1 byte)
		int[] message = new int[messageLength + 6];
		int index = 0;
		message[index++] = START;
		// The length byte is offset by 0x20; with no parameters 11 becomes 0x2B.
		message[index++] = messageLength + 0x20;
		message[index++] = getNextIndex();
		message[index++] = command.command;
		index += 6;
		// Fills the six reserved slots (4..9) with ASCII '0' after index has skipped past them.
		Arrays.fill(message, 4, index, 0x30); // reserved

		message[index++] = DELIMITER_ARG;
		
		if (params != null && params.length > 0) {
			for (Parameter parameter : params) {
				int[] data = parameter.getData();
				if (data == null)
					continue;
				index = insert(message, index, data);
				message[index++] = DELIMITER_ARG;
			}
		}
		message[index++] = END;

		// set checksum (computed over everything after START up to and including END)
		int[] checksumMessage = new int[index - 1];
		for (int i = 1; i < index; ++i) {
			checksumMessage[i-1] = message[i];
		}
		int[] checksum = getCheckSum(checksumMessage);
		index = insert(message, index, checksum);
		
		message[index++] = TERMINATOR;
		
		// Each int is narrowed to its low byte; all values written here fit in 0..255.
		byte[] binMessage = new byte[message.length];
		for (int i = 0; i < message.length; ++i) {
			binMessage[i] = (byte)message[i];
		}
		
		return new Command(command, binMessage);
	}

	private static int calculateParamsLegnth(Parameter[] params)
			throws InvalidParameters {
		// optional parameters
		int paramsLength = 0;
		if (params != null && params.length > 0) {
			
			for (int i = 0; i < params.length; ++i) {
				int[] data = params[i].getData();
				if (data == null)
					continue;
				paramsLength += data.length;
				paramsLength += 1; // delimiter
			}
		}
		// verify length
		if (paramsLength > 0xFF - 0x20 - 11) {
			// Caps parameter bytes plus delimiters so that the length byte (0x20 + 11 + this)
			// stays within 255.
			throw new InvalidParameters(
					"Size of Message exceeded due to parameters Length!");
		}
		return paramsLength;
	}

	/**
	 * Sums the bytes and writes the 16-bit total as four nibbles, each offset by 0x30; a sum of
	 * 0x1A3 gives 0x30,0x31,0x3A,0x33.
	 */
	private static int[] getCheckSum(int[] array) {
		int sum = 0;
		for (int i = 0; i < array.length; ++i) {
			sum += array[i];
		}
		int[] tmp = { sum >> 8, sum & 0xFF };
		int[] result = new int[4];
		result[0] = 0x30 + (tmp[0] >> 4);
		result[1] = 0x30 + (tmp[0] & 0x0F);
		result[2] = 0x30 + (tmp[1] >> 4);
		result[3] = 0x30 + (tmp[1] & 0x0F);
		return result;
	}

	/**
	 * Copies arr into destination starting at index and returns the position just after it; the
	 * caller must size destination to fit.
	 */
	private static int insert(int[] destination, int index, int[] arr) {
		int end = index + arr.length;
		for (int j = index; j < (end); ++j) {
			destination[j] = arr[j-index];
		}
		return end;
	}
}
