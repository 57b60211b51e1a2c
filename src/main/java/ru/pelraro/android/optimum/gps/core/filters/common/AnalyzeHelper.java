/*
 * Collapses a list of coordinates into a single averaged point.
 */
package ru.pelraro.android.optimum.gps.core.filters.common;

import java.util.List;

import ru.pelraro.android.optimum.gps.core.CoreCoordinate;

public class AnalyzeHelper {

    public static CoreCoordinate getAverageCoordinate(List<CoreCoordinate> iterable) {
        double avgLat = 0, avgLong = 0;
        for (CoreCoordinate buf : iterable) {
            avgLat += buf.getLatitude();
            avgLong += buf.getLongitude();
        }
        double size = iterable.size();
        // The list must not be empty. The last element is copied so its other fields carry over,
        // and then only latitude and longitude are replaced by the arithmetic means.
        CoreCoordinate avg = new CoreCoordinate(iterable.get(iterable.size()-1));
        avg.setLatitude(avgLat/size);
        avg.setLongitude(avgLong/size);
        return avg;
    }
}
