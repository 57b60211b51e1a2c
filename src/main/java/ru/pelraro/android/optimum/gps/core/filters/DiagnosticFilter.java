/*
 * Checks that a point lies within an accuracy-based distance of the last passed point. When the
 * check fails and the last point was standing, it emits a copy of that point stamped with the new
 * time and zero speed. A failing moving point is dropped, and a failing standing point passes
 * unchanged. Network accuracy is divided by 12 before use.
 */
package ru.pelraro.android.optimum.gps.core.filters;

import ru.pelraro.android.optimum.gps.core.CoreCoordinate;
import ru.pelraro.android.optimum.gps.core.log.LoggerGPSCore;

class DiagnosticFilter implements IFilter {

    private final static String TAG = "DiagnosticFilter";

    private static final double K = 12;

    private static final double S = 1;

    private CoreCoordinate _prevCoordinate;

    DiagnosticFilter(CoreCoordinate coordinate) {
        _prevCoordinate = coordinate;

        LoggerGPSCore.info(TAG, "Coefficient - %.2f, speed constant - %.2f m/s.",
                K, S);
    }

    @Override
    public CoreCoordinate filter(CoreCoordinate coordinate) {
        if (_prevCoordinate != null &&
                _prevCoordinate.getTimeMills() > coordinate.getTimeMills()){
            reset();
        }

        // checkDiagnostic passes whenever there is no previous point, so _prevCoordinate is
        // non-null inside this branch.
        if (!checkDiagnostic(_prevCoordinate, coordinate)){
            if (_prevCoordinate.isStand()) {
                long time = coordinate.getTimeMills();
                coordinate = new CoreCoordinate(_prevCoordinate);
                coordinate.setTimeMills(time);
                coordinate.setSpeed(0);
                coordinate.setStand(true);
            } else if (!coordinate.isStand()) { // dont pass moving points
                coordinate = null;
            }
        }

        if (coordinate != null) {
            _prevCoordinate = coordinate;
        }

        return coordinate;
    }

    @Override
    public String getName() {
        return DiagnosticFilter.TAG;
    }

    @Override
    public void reset() {
        _prevCoordinate = null;
    }

    @Override
    public boolean usedInConfirmingVisit() {
        return false;
    }

    /**
     * Example: a network point with an accuracy of 120 m counts as 10 m.
     */
    private static double getAccuracy(CoreCoordinate cc){
        double result = cc.getAccuracy();
        if(cc.isNetwork()){
            result /= K;
        }
        return result;
    }

    private static boolean checkDiagnostic(CoreCoordinate prev, CoreCoordinate current) {
        if (prev == null){
            return true;
        }

        // When one point stands and the other moves at 1 m/s or more, the plain sum of accuracies
        // is the limit; otherwise each accuracy is scaled by getK of its own speed. Example: two
        // standing GPS points with 10 and 5 m give 12·10 + 12·5 = 180 m.
        double maxDistance;
        // Если скорость не 0 (dынamic) и все остальные 0 (stant)
        if ((current.isStand() && prev.getSpeed() >= S) 						    ||
            (prev.isStand() && current.getSpeed() >= S)) {
            maxDistance = getAccuracy(current) + getAccuracy(prev);
        } else {
            maxDistance = getK(current.getSpeed()) * getAccuracy(current) +
                          getK(prev.getSpeed()) * getAccuracy(prev);
        }

        // Passes only when the points are within maxDistance; points farther apart
        // fail.
        return current.isInRange(prev, maxDistance);
    }

    /**
     * Falls linearly from 12 at speed 0 to 1 at speed 1, as 12 − 11·speed (6.5 at 0.5 m/s), and
     * stays at 1 above that.
     */
    private static double getK(double speed){
        if(speed > S){
            return S;
        } else {
            return K + (S - K) * speed;
        }
    }
}
