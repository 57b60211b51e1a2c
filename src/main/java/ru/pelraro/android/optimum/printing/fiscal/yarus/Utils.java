/*
 * Writes and reads the length field of a tag record: toLenght encodes a length and getLength
 * decodes one from a received list at an offset. Lengths 0 to 127 use one byte. Larger lengths use
 * a header byte with the high bit set, whose low seven bits count the big-endian length bytes that
 * follow.
 */
package ru.pelraro.android.optimum.printing.fiscal.yarus;

import android.util.Pair;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class Utils {
	private static final int MAX_SINGLE_BYTE = 127;
	//(byte) 0b10000000
	private static final byte MASK_LENGTH = (byte) 0x80;
	/**
	 * The length is kept in one byte up to 127. Above that, the header is 0x80 ORed with the count
	 * of big-endian bytes needed, so 300 becomes 82 01 2C.
	 */
	public static List<Byte> toLenght(int lenght) {
		List<Byte> result = new ArrayList<Byte>();

		if (lenght > MAX_SINGLE_BYTE) {
			// The int is written big-endian into four bytes and the leading zero bytes are
			// skipped, so 300 gives 00 00 01 2C and keeps 01 2C.
			byte []splitted = ByteBuffer.allocate(4).putInt(lenght).array();

			boolean isStarted = false;
			int size = 0;
			for (int i = 0; i < splitted.length; i++) {
				if (isStarted == false && splitted[i] != 0) {
					isStarted = true;
				}
				if (isStarted) {
					size++;
					result.add(splitted[i]);
				}
			}
			// ORing with 0xFFFFFF80 sets the high bit, and the cast keeps the low byte, so two
			// length bytes give 0x82. The header is inserted at index 0 once the count is known.
			result.add(0, (byte) (size | 0xFFFFFF80));
		} else {
			result.add((byte)lenght);
		}

		return result;
	}
	
	public static Pair<Integer, Integer> getLength(final List<Byte> data) {
		return getLength(data, 0);
	}
	public static Pair<Integer, Integer> getLength(final List<Byte> data, int offset) {
		int responseLength = 0;
		int offsetLength = 1;
		int offsetHeader = 0;
		// A set high bit marks a long form: the low 7 bits give how many length bytes follow.
		if ((data.get(offset) & MASK_LENGTH) != 0) {
			// XOR with 0xFFFFFF80 clears the sign-extended upper bits and the high bit, leaving
			// the count: the byte 0x82 (-126) gives 2.
			offsetLength = data.get(offset) ^ 0xFFFFFF80;
			offsetHeader++;
		}
		// offset must point at the length's first byte. A single 05 there returns (1, 5), and 82
		// 01 2C returns (3, 300).
		for (int i = offset + offsetHeader; i < offset + offsetHeader + offsetLength; i++) {
			// In the short form the only byte sits at offset and skips the shift. In the long form
			// the first length byte is at offset+1, so it is shifted too, but a shift of 0 leaves
			// it unchanged.
			if (i != offset) {
				responseLength = responseLength << 8;
			}
			responseLength += (data.get(i) & 0xFF);
		}
		
		// Returns how many bytes the length field itself uses, then the decoded length value.
		return new Pair<Integer, Integer>(offsetHeader + offsetLength, responseLength);
	}
}
