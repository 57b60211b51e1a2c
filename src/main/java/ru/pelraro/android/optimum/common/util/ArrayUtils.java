/*
 * Helpers that copy one array into another at an offset, and unbox an Integer collection into an
 * int array.
 */
package ru.pelraro.android.optimum.common.util;

import java.util.Collection;

/**
 * Функции для работы со списками
 *
 */
public class ArrayUtils {

    /**
     * Returns false without copying when dst is null, offsetDst is negative or src does not fit. A
     * null src counts as success. For example, dst of length 5 at offset 3 accepts a src of length
     * 2 but rejects one of length 3.
     */
    public static boolean arrayCopy(String[] dst, String[] src, int offsetDst) {
        if (dst == null)
            return false;
        if (src == null)
            return true;
        if (offsetDst < 0)
            return false;
        if (dst.length - offsetDst < src.length)
            return false;

        for (int i = 0; i < src.length; i++) {
            dst[offsetDst + i] = src[i];
        }
        return true;
    }

    public static boolean arrayCopy(char[] dst, char[] src, int offsetDst) {
        if (dst == null)
            return false;
        if (src == null)
            return true;
        if (offsetDst < 0)
            return false;
        if (dst.length - offsetDst < src.length)
            return false;

        for (int i = 0; i < src.length; i++) {
            dst[offsetDst + i] = src[i];
        }
        return true;
    }

    public static int[] toPrimitiveInts(Collection<Integer> array) {
        if (array == null)
            return new int[] {};

        int[] res = new int[array.size()];
        int index = 0;
        // A null element throws NullPointerException when unboxed.
        for (Integer value : array) 
            res[index++] = value;
        return res;
    }
}
