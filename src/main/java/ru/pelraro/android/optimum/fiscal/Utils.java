/*
 * Static helpers that turn integers, strings and dates into device byte layouts and back, and
 * search and copy byte lists when commands are built or replies are parsed. Multi-byte numbers are
 * least significant byte first unless a swap is requested.
 */
package ru.pelraro.android.optimum.fiscal;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.log.Logger;

/**
 * ByteToDataTypeなどのメソッド。コマンド作成及び返答の処理など、
 * フィスカルプリンターと通信する際に必要なメソッド。
 */
public class Utils {

	/**
	 * @param dest
	 * @param bytes
	 * @return INSERT bytes AT THE START OF dest
	 */
	public static List<Byte> copy(List<Byte> dest, byte[] bytes) {
		return copy(dest, 0, bytes);
	}

	/**
	 * @param dest
	 * @param offset
	 * @param bytes
	 * @return PUT/COPY bytes INTO dest[offset]
	 */
	public static List<Byte> copy(List<Byte> dest, int offset, byte[] bytes) {
		if (bytes == null) {
			bytes = new byte[0];
		}
		if (dest == null) {
			// Pads with nulls so that the index offset exists before the bytes are inserted.
			dest = new ArrayList<Byte>(Collections.<Byte>nCopies(offset, null));
		}
		else if (dest.size() <= bytes.length + offset){
			for (int i = 0, n = bytes.length + offset - dest.size(); i < n; i++) {
				dest.add(null);
			}
		}
		for (int i = 0; i < bytes.length; i++) {
			// Inserts rather than overwrites, shifting later elements right. For example, dest [a]
			// with bytes {1,2} at offset 0 is padded to [a,null] and becomes [1,2,a,null].
			dest.add(offset + i, bytes[i]);
		}
		return dest;
	}

	public static void copy(byte[] dest, int offset, byte[] bytes) {
		for (int i = 0; i < bytes.length; ++i) {
			dest[offset + i] = bytes[i];
		}
	}

	public static void copyInvert(byte[] dest, int offset, byte[] bytes) {
		// Stops at the end of dest, so a short dest keeps only the last source bytes, reversed.
		for (int i = 0; i < bytes.length && offset + i < dest.length; ++i) {
			dest[offset + i] = bytes[bytes.length - i - 1];
		}
	}

	public static byte[] getInt(int value) {
		byte[] buffer = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE).putInt(value).array();
		byte[] id = new byte[buffer.length];

		// Reverses the big-endian buffer, e.g. 0x01020304 becomes {04,03,02,01}.
		Utils.copyInvert(id, 0, buffer);

		return id;
	}
	
	public static byte[] getString(String value){
		byte [] name = null;

		try {
			// Returns null if the CP1251 charset is unavailable.
			name = value.getBytes("CP1251");
		} catch (UnsupportedEncodingException e) {
			Logger.error("Printing", "Unsupported encoding CP1251");
		}
		
		return name;
	}

	public static int getInt(byte[] byteValues, int offset, int length) {
		int value = 0;
		for (int i = 0; i < length; ++i) {
			// Sums the bytes, least significant first, e.g. {0x34,0x12} gives 0x1234 = 4660. The
			// double from Math.pow is narrowed back to int by +=.
			value += (byteValues[offset + i] & 0xFF) * Math.pow(0x100, i);
		}
		
		return value;
	}

	public static int getInt(List<Byte> byteValues, int offset,
			int length, boolean swap) {
		byte [] value = new byte[length];
		for (int i = 0; i < value.length; ++i) {
			// With swap set, the bytes are read most significant first, so a list [0x12,0x34] also
			// gives 0x1234.
			value[swap ? length - 1 - i : i] = byteValues.get(offset + i).byteValue();
		}
		return getInt(value, 0, value.length);
	}
	
	public static int getInt(List<Byte> byteValues, int offset, int length) {
		return getInt(byteValues, offset, length, false);
	}

	public static byte[] getDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		// Packs the date as ((year-2000)*12 + month)*31 + day-1, with month counted from 0.
		int value = (calendar.get(Calendar.YEAR) - 2000) * 12 + calendar.get(Calendar.MONTH);
		value *= 31;
		value += calendar.get(Calendar.DATE) - 1;

		byte[] buffer = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE).putInt(value).array();
		byte[] id = new byte[buffer.length / 2];

		// A two-byte dest keeps only the low 16 bits, least significant first, e.g. 5651 = 0x1613
		// gives {0x13,0x16}.
		Utils.copyInvert(id, 0, buffer);

		return id;
	}

	/**
	 * @param bytes
	 * @return PUT bytes INTO byte[]
	 */
	public static byte[] toArray(List<Byte> bytes) {
	    byte[] b = new byte[bytes.size()];
	    for (int i = 0; i < bytes.size(); i++) {
	        // A null element, such as padding left by copy, throws NullPointerException when it is
	        // unboxed.
	        b[i] = bytes.get(i).byteValue();
	    }
	    return b;
	}
	
	public static int indexOf(byte[] startBytes, List<Byte> bytes) {
		return indexOf(0, startBytes, bytes);
	}
	
	public static int indexOf(int startIndex, byte[] startBytes, List<Byte> bytes) {
		if (startBytes == null || bytes == null
				|| startBytes.length > bytes.size() || startBytes.length == 0 ) {
			return -1;
		}
		
		// Returns -1 when fewer than startBytes.length bytes remain after startIndex.
		int res = bytes.size() - startIndex;
		if(res < 0 || res < startBytes.length)
				return -1;
		
		for (int i = startIndex; i <= bytes.size() - startBytes.length; i++) {
			// Compares the first pattern byte before checking the rest, and returns the first full
			// match at or after startIndex.
			if (startBytes[0] == bytes.get(i)) {
				boolean result = true;
				// The outer loop only starts where the whole pattern fits, so a partial pattern at
				// the tail is not found.
				for(int j = i + 1; j - i < startBytes.length && j < bytes.size(); ++j){
					result = startBytes[j - i] == bytes.get(j).byteValue();
					if(!result)
						break; // байт не совпал, ищем дальше
				}
				if(result){
					return i;
				}
			}
		}
		return -1;
	}

}
