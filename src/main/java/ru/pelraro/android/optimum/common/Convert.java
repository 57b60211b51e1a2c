package ru.pelraro.android.optimum.common;

import ru.pelraro.android.optimum.common.util.ByteSwapper;

/**
 * Helper class to convert objects.
 */
public class Convert {

	/**
	 * Parses the string argument as a signed decimal Double<br>
	 * 
	 */
	public static double toDouble(String s, double defaultValue) {
		// Any parse failure, including a null or blank string, yields defaultValue instead of an
		// exception.
		double res;
		try {
			res = Double.parseDouble(s);
		} catch (Exception e) {
			res = defaultValue;
		}
		return res;
	}

	/**
	 * Parses the string argument as a signed decimal Double
	 */
	public static double toDouble(String s) {
		return toDouble (s, 0);
	}

	/**
	 * Parses the string argument as a signed decimal integer.
	 */
	public static int toInteger(String s, int defaultValue) {
		int res;
		try {
			res = Integer.parseInt(s);
		} catch (Exception e) {
			res = defaultValue;
		}
		return res;
	}

	/**
	 * Parses the string argument as a signed decimal integer.
	 */
	public static int toInteger(String s) {
		return toInteger (s, 0); 
	}
	
	/**
	 * Converts a BGR color value to an opaque ARGB color.
	 * 
	 * @param color
	 *            color in BGR byte order
	 */
	public static int bgrToRgb(int color) {
		// Parenthesized as 0xFF000000 | (swap >>> 8): the byte swap moves the unused low byte to
		// the top, the shift drops it, and the OR sets full alpha.
		return 0xFF000000 | ByteSwapper.swap(color) >>> 8; 
	}

	/**
	 * Combine two integer values to one long
	 * 
	 * @param hi
	 *            first int - high
	 * @param lo
	 *            second int - low
	 * @return long value
	 */
	public static long packIntPairToLong(int hi, int lo) {
		// The widened lo is masked to its low 32 bits, so a negative lo cannot overwrite hi.
		return (((long) hi << 32) | (lo & 0xFFFFFFFFL));
	}
}
