/*
 * Byte helpers for the device protocol: copying into lists and arrays, little-endian integer and
 * date encoding, CP1251 strings, and searching a received list for a byte sequence.
 */
package ru.pelraro.android.optimum.printing.fiscal;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.log.Logger;

public class Utils {
    public static List<Byte> copy(List<Byte> to, byte[] from) {
        return copy(to, 0, from);
    }

    /**
     * A new list holds nulls up to index; an existing one is padded with nulls up to index plus
     * length. Then inserts rather than overwrites, shifting existing elements right.
     */
    public static List<Byte> copy(List<Byte> to, int index, byte[] from) {
        // A null source is treated as empty, so only padding happens.
        if (from == null)
            from = new byte[0];

        // For example, a null list with index 2 and bytes {a, b} gives [null, null, a, b], and a
        // list [x] with index 0 gives [a, b, x, null].
        if (to == null)
            to = new ArrayList<Byte>(Collections.<Byte>nCopies(index, null));
        else if (to.size() <= from.length + index)
            for (int i = 0, n = (from.length + index) - to.size(); i < n; i++)
                to.add(null);


        for (int i = 0; i < from.length; i++) {
            to.add(index + i, from[i]);
        }
        return to;
    }

    /**
     * There is no bounds check, so the target must have room for all of from starting at index.
     */
    public static void copy(byte[] to, int index, byte[] from) {
        for (int i = 0; i < from.length; i++)
            to[index + i] = from[i];
    }

    public static void copyInvert(byte[] to, int index, byte[] from) {
        // Writes from in reverse and stops at the end of to, so a short target keeps only the last
        // bytes of from; a 2-byte target gets the two low bytes of a big-endian int.
        for (int i = 0; i < from.length && index + i < to.length; i++) {
            to[index + i] = from[from.length - i - 1];
        }
    }

    public static byte[] getInt(int value) {
        // ByteBuffer writes big-endian and reversing gives little-endian, so 0x01020304 becomes
        // {0x04, 0x03, 0x02, 0x01}.
        byte[] id = ByteBuffer.allocate(4).putInt(value).array();

        byte[] inverted = new byte[4];
        copyInvert(inverted, 0, id);
        return inverted;
    }

    public static byte[] getString(String value) {
        byte[] name = null;

        try {
            // Returns null if CP1251 is not supported.
            name = value.getBytes("CP1251");
        } catch (UnsupportedEncodingException e) {
            Logger.error("Printing", "Unsupported encoding CP1251");
        }
        return name;
    }

    public static int getInt(byte[] data, int start, int length) {
        int result = 0;

        // Little-endian: each byte is a base-256 digit
        for (int i = 0; i < length; i++) {
            // For {0x34, 0x12} from start 0 with length 2: 0x34 + 0x12 * 256 = 4660, which is
            // 0x1234.
            result += ((data[start + i] & 0xFF) * Math.pow(0x100, i));
        }

        return result;
    }

    public static int getInt(List<Byte> data, int start, int length, boolean isBiggestFirst) {
        byte[] parsed = new byte[length];

        for (int i = 0; i < length; i++) {
            // Big-first input is reversed into little-endian order before decoding, so [0x12,
            // 0x34] read big-first also gives 0x1234.
            parsed[isBiggestFirst ? length - 1 - i : i] = data.get(start + i);
        }

        return Utils.getInt(parsed, 0, length);
    }

    public static int getInt(List<Byte> data, int start, int length) {
        return getInt(data, start, length, false);
    }

    public static byte[] getDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Month from Calendar is zero-based and is added; for 2001-01-05:
        // ((1*12)+0)*31+4 = 376.
        int value = ((calendar.get(Calendar.YEAR) - 2000) * 12 + calendar.get(Calendar.MONTH)) * 31 + calendar.get(Calendar.DAY_OF_MONTH) - 1;
        // Only the two low bytes survive, little-endian: 376 is 0x0178 and becomes {0x78, 0x01},
        // and values above 65535 lose their high bytes.
        byte[] id = ByteBuffer.allocate(4).putInt(value).array();

        byte[] invert = new byte[2];
        copyInvert(invert, 0, id);
        return invert;
    }

    public static byte[] toArray(List<Byte> data) {
        byte[] result = new byte[data.size()];
        for (int i = 0; i < data.size(); i++) {
            // Each element is unboxed, so the list must hold no nulls, such as the padding that
            // copy adds.
            result[i] = data.get(i);
        }
        return result;
    }

    public static int indexOf(byte[] sequence, List<Byte> data) {
        return indexOf(0, sequence, data);
    }

    /**
     * Returns the first index at or after startFrom where the whole sequence occurs, or -1 for a
     * null or empty sequence, null data or a start too close to the end; for {2, 3} in [1, 2, 3]
     * it returns 1.
     */
    public static int indexOf(int startFrom, byte[] sequence, List<Byte> data) {
        int result = -1;

        if (sequence != null && data != null && sequence.length <= data.size() && sequence.length != 0) {
            int dif = data.size() - startFrom;
            if (dif >= 0 && dif >= sequence.length) {
                for (int i = startFrom; i <= data.size() - sequence.length; i++) {
                    if (sequence[0] == data.get(i)) {
                        boolean found = true;
                        // The outer loop only starts where the whole sequence fits, so a partial
                        // sequence at the tail is not found.
                        for (int j = i + 1; j - i < sequence.length && j < data.size(); j++) {
                            if (sequence[j - i] != data.get(j)) {
                                found = false;
                                break;
                            }
                        }
                        if (found) {
                            result = i;
                            break;
                        }
                    }

                }
            }
        }

        return result;
    }
}
