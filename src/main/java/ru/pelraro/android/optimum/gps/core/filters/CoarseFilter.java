/*
 * Drops network points that arrive within 60 seconds after the latest GPS point, unless the owning
 * Filtration reports standing. Example: with GPS at 100 s and network at 130 s, the network point
 * is dropped while moving, but a network point at 170 s passes.
 */
package ru.pelraro.android.optimum.gps.core.filters;

import ru.pelraro.android.optimum.gps.core.CoreCoordinate;
import ru.pelraro.android.optimum.gps.core.log.LoggerGPSCore;

class CoarseFilter implements IFilter {

    private final static String TAG = "CoarseFilter";

    private static final long PERIOD_NETWORK = 60 * 1000; // millis

    private long _lastGpsTime;

    private Filtration _filtration;

    /**
     * reset runs first, so the GPS time starts at zero when no seed point is given.
     */
    CoarseFilter(CoreCoordinate coordinate, Filtration filtration) {
        _filtration = filtration;
        reset();

        if (coordinate != null) {
            _lastGpsTime = coordinate.getTimeMills();
        }

        LoggerGPSCore.info(TAG, "Period without network - %d seconds.",
                (PERIOD_NETWORK / 1000));
    }

    @Override
    public CoreCoordinate filter(CoreCoordinate coordinate) {
        if (coordinate.getTimeMills() < _lastGpsTime) {
            reset();
        }

        if (coordinate.isGPS()) {
            _lastGpsTime = coordinate.getTimeMills();
        }
        // Filtration.isStand reads the StandsFilter, which comes later in the chain, so it
        // reflects points seen before this one.
        if (!_filtration.isStand() &&
                (coordinate.isNetwork() &&
                 coordinate.getTimeMills() - _lastGpsTime < PERIOD_NETWORK)){
            coordinate = null;
        }
        return coordinate;
    }

    @Override
    public String getName() {
        return CoarseFilter.TAG;
    }

    @Override
    public void reset() {
        _lastGpsTime = 0;
    }

    @Override
    public boolean usedInConfirmingVisit() {
        return true;
    }
}
