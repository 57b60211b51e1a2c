/*
 * Lenient conversion of text to numbers that returns a fallback instead of throwing, plus
 * bit-packing helpers for colours and int pairs.
 */
package ru.pelraro.android.optimum.common.util;

import androidx.annotation.NonNull;

public class Convert {

    @NonNull
    public static double toDouble(String str, double onFail) {
        // All whitespace is removed first, as in toInteger, so " 1 234 " parses as 1234. A null
        // string throws inside and gives onFail.
        try {
            return Double.parseDouble(str.trim().replaceAll("\\s+", ""));
        } catch(Exception ex) {
            return onFail;
        }
    }

    @NonNull
    public static double toDouble(String str) {
        return toDouble(str, 0);
    }

    @NonNull
    public static int toInteger(String str, int onFail) {
        try {
            return Integer.parseInt(str.trim().replaceAll("\\s+", ""));
        } catch(Exception ex) {
            return onFail;
        }
    }

    @NonNull
    public static int toInteger(String str) {
        return toInteger(str, 0);
    }

    public static int bgrToRgb(int color) {
        color = ByteSwapper.swap(color);
        // The unsigned shift moves the swapped value down one byte, and the top byte is set to
        // 0xFF.
        color = (color >>> 8) | 0xFF000000;
        return color;
    }

    /**
     * low is masked to its low 32 bits, so a negative low cannot overwrite high.
     */
    public static long packIntPairToLong(int high, int low) { return ((long)high << 32) | (low & 0xFFFFFFFFL); }
}
