package ru.pelraro.android.optimum.printing.utils;

/**
 * Class with static functions to simplify work with array
 */
public class ArrayUtils {

    /**
     * Tool functions for copy data from one array into other
     * 
     * @param target     Target array
     * @param source     Source array
     * @param tOffset    Additional offset for paste
     * @return           true if source were pasted successful, otherwise false
     */
    public static boolean arrayCopy(String[] target, String[] source, int tOffset) {
        // Result stays false when target is null or source does not fit after tOffset; nothing is
        // copied in that case.
        boolean res = false;
        if (target != null) {
            if (source == null) {
                // A null source counts as success and leaves target untouched.
                res = true;
            } else if (target.length - tOffset >= source.length) {
                for (int i = 0; i < source.length; i++) {
                    target[tOffset+i] = source[i];
                }
                res = true;
            }
        }
        return res;
    }

    /**
     * Tool functions for copy data from one array into other
     * 
     * @param target    Target array
     * @param source    Source array
     * @param tOffset   Additional offset for paste
     * @return          true if source were pasted successful, otherwise false
     */
    public static boolean arrayCopy(char[] target, char[] source, int tOffset) {
        // Same rules as the String overload: null target or a source longer than the room after
        // tOffset gives false and copies nothing.
        boolean res = false;
        if (target != null) {
            if (source == null) {
                // A null source is treated as an empty paste and reported as success.
                res = true;
            } else if (target.length - tOffset >= source.length) {
                for (int i = 0; i < source.length; i++) {
                    target[tOffset+i] = source[i];
                }
                res = true;
            }
        }
        return res;
    }

}
