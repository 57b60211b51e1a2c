/*
 * Pulls a point 10% of the way toward the last passed point when the two are less than 30 m apart,
 * and remembers the smoothed result as the next reference. Points 30 m or more away pass
 * unchanged.
 */
package ru.pelraro.android.optimum.gps.core.filters;

import ru.pelraro.android.optimum.gps.core.CoreCoordinate;
import ru.pelraro.android.optimum.gps.core.log.LoggerGPSCore;

class SmoothFilter implements IFilter {

    private final static String TAG = "SmoothFilter";

    private static final double SMOOTH_BASE = 0.9;

    private static final double MAX_SMOOTH_DISTANCE = 30; // m
    private CoreCoordinate _prevCoordinate;

    SmoothFilter(CoreCoordinate coordinate) {
        _prevCoordinate = coordinate;

        LoggerGPSCore.info(TAG, "Smooth base - %.2f. Max smooth distance - %.2f m.",
                SMOOTH_BASE, MAX_SMOOTH_DISTANCE);
    }

    @Override
    public CoreCoordinate filter(CoreCoordinate coordinate) {
        // An earlier timestamp clears the reference, so that point passes unsmoothed.
        if (_prevCoordinate != null && _prevCoordinate.getTimeMills() > coordinate.getTimeMills()){
            reset();
        }

        // Modifies the passed object in place rather than a copy. Example: a latitude of 55.0010
        // with a previous 55.0000 becomes 55.0009.
        if ((_prevCoordinate != null)
                && (coordinate.distanceTo(_prevCoordinate) < MAX_SMOOTH_DISTANCE)) { // метров
            coordinate.setLatitude(coordinate.getLatitude() * SMOOTH_BASE +
                         _prevCoordinate.getLatitude() * (1 - SMOOTH_BASE));
            coordinate.setLongitude(coordinate.getLongitude() * SMOOTH_BASE +
                         _prevCoordinate.getLongitude() * (1 - SMOOTH_BASE));
        }
        if (coordinate != null){
            _prevCoordinate = coordinate;
        }
        return coordinate;
    }

    @Override
    public String getName() {
        return SmoothFilter.TAG;
    }

    @Override
    public void reset() {
        _prevCoordinate = null;
    }

    @Override
    public boolean usedInConfirmingVisit() {
        return false;
    }
}
