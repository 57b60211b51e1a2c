/*
 * Deep equality of two Bundles: the sizes must match, and each key of the first must have an equal
 * value in the second. Nested Bundles are compared recursively.
 */
package ru.pelraro.android.optimum.common.util;

import android.os.Bundle;

public class BundleUtils {
    public static boolean equals(Bundle b1, Bundle b2) {
        if (b1==null)
            return b2==null;
        if (b2==null)
            return b1==null;
        if (b1.size() != b2.size())
            return false;

        if (b1.isEmpty() && b2.isEmpty())
            return true;

        for (String key : b1.keySet()) {
            Object obj1 = b1.get(key);
            Object obj2 = b2.get(key);

            if (obj1 instanceof Bundle && obj2 instanceof Bundle) {
                if (!equals((Bundle) obj1, (Bundle) obj2))
                    return false;
                continue;
            }

            // A null value matches only when the second Bundle also holds the key with a null
            // value, not when the key is missing.
            if (obj1 == null) {
                if (obj2 == null) {
                    if (!b2.containsKey(key))
                        return false;
                } else
                    return false;
            } else if (!obj1.equals(obj2))
                return false;
        }

        return true;
    }
}
