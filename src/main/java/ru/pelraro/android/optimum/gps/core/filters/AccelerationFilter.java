/*
 * Rejects a point whose speed changes faster than 4.905 m/s² relative to the last accepted point,
 * which it remembers between calls. Example: speeds of 2 and 12 m/s two seconds apart give 5 m/s²,
 * so the new point is dropped and the remembered point stays.
 */
package ru.pelraro.android.optimum.gps.core.filters;

import ru.pelraro.android.optimum.gps.core.CoreCoordinate;
import ru.pelraro.android.optimum.gps.core.log.LoggerGPSCore;

class AccelerationFilter implements IFilter{

    private final static String TAG = "AccelerationFilter";

    // m/s^2
    private static final double MAX_ACCELERATION = 4.905;

    private CoreCoordinate _prevCoordinate;

    AccelerationFilter(CoreCoordinate coordinate) {
        _prevCoordinate = coordinate;

        LoggerGPSCore.info(TAG, "Max acceleration - %f m/s^2.", MAX_ACCELERATION);
    }

    @Override
    public CoreCoordinate filter(CoreCoordinate coordinate) {
        // A point older than the remembered one clears it, so that point passes unchecked and
        // becomes the new reference.
        if (_prevCoordinate != null && _prevCoordinate.getTimeMills() > coordinate.getTimeMills()){
            reset();
        }

        if (_prevCoordinate != null){
            double time = (coordinate.getTimeMills() - _prevCoordinate.getTimeMills()) / 1000.0;
            // Zero or negative elapsed time skips the check, so the division is only done with a
            // positive time.
            if (time > 0 && Math.abs(coordinate.getSpeed() - _prevCoordinate.getSpeed()) / time > MAX_ACCELERATION){
                coordinate = null;
            }
        }

        if (coordinate != null){
            _prevCoordinate = coordinate;
        }

        return coordinate;
    }

    @Override
    public String getName() {
        return AccelerationFilter.TAG;
    }

    @Override
    public void reset() {
        _prevCoordinate = null;
    }

    @Override
    public boolean usedInConfirmingVisit() {
        return true;
    }
}
