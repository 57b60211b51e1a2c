/*
 * Thins out points along a track using the last three points that passed with distinct positions.
 * From the turn angle between the two legs they form and their average speed, it requires a
 * minimum gap since the previous passed point and, within 45 seconds, a maximum turn. A failing
 * point is dropped and removed from the queue. A point at the same position as the previous one
 * passes without checks or bookkeeping.
 */
package ru.pelraro.android.optimum.gps.core.filters;

import ru.pelraro.android.optimum.gps.core.CoreCoordinate;
import ru.pelraro.android.optimum.gps.core.filters.common.LimitedQueue;
import ru.pelraro.android.optimum.gps.core.log.LoggerGPSCore;

class FreqFilter implements IFilter {

    private final static String TAG = "FreqFilter";

    private static final double MAX_ANGLE = 10; // degrees

    private static final double MAX_SPEED = 25; // m/s

    private static final double MAX_TIME_DIFF = 15; // seconds

    private CoreCoordinate _prevCoordinate;

    private LimitedQueue<CoreCoordinate> _coords;

    FreqFilter(CoreCoordinate coordinate) {
        _coords = new LimitedQueue<>(3);

        _prevCoordinate = coordinate;

        LoggerGPSCore.info(TAG, "Max angle - %.2f degrees, max " +
                        "speed - %.2f m/s, max time diff - %.2f seconds.",
                MAX_ANGLE, MAX_SPEED, MAX_TIME_DIFF);
    }

    @Override
    public CoreCoordinate filter(CoreCoordinate coordinate) {
        if (_prevCoordinate != null && _prevCoordinate.getTimeMills() > coordinate.getTimeMills()){
            reset();
        }

        // reset sets _prevCoordinate to null, so the first point afterwards is queued and passes.
        if (_prevCoordinate == null || (_prevCoordinate != null && !coordinate.equalsLatLon(_prevCoordinate))) {
            _coords.add(coordinate);
            if (_prevCoordinate != null && _coords.size() == 3) {
                CoreCoordinate cc0 = _coords.get(_coords.size() - 3),
                               cc1 = _coords.get(_coords.size() - 2),
                               cc2 = _coords.get(_coords.size() - 1);
                double averageSpeed = (cc0.getSpeed() + cc1.getSpeed() + cc2.getSpeed()) / 3.0;

                // Folds the bearing difference into 0 to 180 degrees, so 350 becomes 10.
                double diff = Math.abs(cc0.bearingTo(cc1) - cc1.bearingTo(cc2));
                double mod = 360;
                if (diff > mod / 2.0){
                    diff = mod - diff;
                }

                double time = coordinate.getTimeMills() - _prevCoordinate.getTimeMills();
                // Example: a straight track (angle 0) needs 15 s, so a point 5 s after the
                // previous one is dropped.
                if (time < (getMinTimeDiff(diff) * 1000) ||
                        time < 45 * 1000 && diff > getMaxAngleDiff(averageSpeed)) {
                    coordinate = null;
                    _coords.removeLast();
                }
            }
            if (coordinate != null) {
                _prevCoordinate = coordinate;
            }
        }
        return coordinate;
    }

    @Override
    public String getName() {
        return FreqFilter.TAG;
    }

    @Override
    public void reset() {
        _prevCoordinate = null;
        _coords.clear();
    }

    /**
     * Returns maximum angle difference for coordinates
     *
     * @return Angle in degrees
     */
    private static double getMaxAngleDiff(double speed){
        if (speed > MAX_SPEED){
            return MAX_ANGLE;
        }
        // Falls linearly from 180 degrees at rest to 10 at 25 m/s; at 10 m/s it allows 112.
        return (MAX_ANGLE - 180) / MAX_SPEED * speed + 180;
    }

    private static double getMinTimeDiff(double angleDiff){
        if (angleDiff > MAX_ANGLE){
            return 1; // sec
        } else {
            // Falls linearly from 15 s for no turn to 1 s at 10 degrees, so 5 degrees needs 8 s.
            return (1 - MAX_TIME_DIFF) / MAX_ANGLE * angleDiff + MAX_TIME_DIFF;
        }
    }

    @Override
    public boolean usedInConfirmingVisit() {
        return false;
    }
}
