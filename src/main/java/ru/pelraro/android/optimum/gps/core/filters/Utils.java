/*
 * Scales up the accuracy of NMEA coordinates, by 2.5 when it is below 1 and by 5 otherwise; other
 * coordinates keep theirs.
 */
package ru.pelraro.android.optimum.gps.core.filters;

import ru.pelraro.android.optimum.gps.core.CoreCoordinate;

class Utils {
    static double getAccuracy(CoreCoordinate coordinate) {
        double accuracy = coordinate.getAccuracy();
        if (coordinate.isNmea()) {
            accuracy *= coordinate.getAccuracy() < 1 ? 2.5 : 5;
        }
        return accuracy;
    }
}
