/*
 * Turns a dotted version string into an integer id, the major number, and throws when it cannot
 * get one.
 */
package ru.pelraro.android.optimum.database.utils;

import android.content.Context;

import ru.pelraro.android.optimum.database.log.Logger;

public class MaintainerHelper {

    public static int getVersionId(Context context) {
        return getVersionId(context, "20.0.6");
    }

    /**
     * Only a string with exactly three dot-separated parts counts, and its first part becomes the
     * id: "20.0.6" gives 20. Two parts, a non-numeric first part or a first part of 0 all leave 0,
     * which is logged and then thrown as a RuntimeException.
     */
    public static int getVersionId(Context context, String versionString) {
        int versionId = 0;
        String[] parts = versionString.split("\\.");
        if (parts.length == 3) {
            try {
                versionId = Integer.parseInt(parts[0]);
            } catch (NumberFormatException e) {
                versionId = 0;
            }
        }

        if (versionId == 0) {
            Logger.error("DbMaintainer",
                    "Couldn't detect Database Library version. Version from BuildConfig is '%s'", versionString);
            throw new RuntimeException("Couldn't detect Database Library version!");
        }
        return versionId;
    }
}
