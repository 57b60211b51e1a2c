/*
 * Each overload delegates to the JDK reverseBytes methods. For example, swap(1) as an int gives
 * 16777216 (0x01000000).
 */
package ru.pelraro.android.optimum.common.util;

/**
 * Reverses the byte order of numbers (little endian from/to the big endian Java order).
 */
public class ByteSwapper {

	public static short swap(short value) {
		return Short.reverseBytes(value);
	}

	public static int swap(int value) {
		return Integer.reverseBytes(value);
	}

	public static long swap(long value) {
		return Long.reverseBytes(value);
	}

	/**
	 * The double's bits with their byte order reversed.
	 */
	public static double swap(double value) {
		// doubleToRawLongBits keeps the exact bits of a NaN instead of the canonical NaN.
		return Double.longBitsToDouble(Long.reverseBytes(Double.doubleToRawLongBits(value)));
	}
}
