/*
 * Thin static wrappers: distance and bearings come from Location.distanceBetween, and dates are
 * formatted by ToString.dateTime.
 */
package ru.pelraro.android.optimum.gps.core;

import android.location.Location;

import java.util.Date;

import ru.pelraro.android.optimum.common.util.ToString;

/**
 * Small helpers of the GPS core: distance and bearing between points, same-point test, dates in
 * log lines.
 */
public class Utils {

    /**
     * Fills results as Location.distanceBetween does: [0] distance in meters, [1] initial bearing,
     * [2] final bearing (when the array is long enough).
     */
    public static void distanceBetween(double startLatitude, double startLongitude,
            double endLatitude, double endLongitude, float[] results) {
        // results must hold at least one element; Location.distanceBetween throws
        // IllegalArgumentException for a null or empty array.
        Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, results);
    }

    /**
     * True when both points have the same latitude and longitude.
     */
    public static boolean isSameLatLong(CoreCoordinate first, CoreCoordinate second) {
        // The doubles are compared exactly, so points that differ in any digit count as different.
        return first.getLatitude() == second.getLatitude()
                && first.getLongitude() == second.getLongitude();
    }

    public static String dateTime(Date date) {
        return ToString.dateTime(date);
    }
}
