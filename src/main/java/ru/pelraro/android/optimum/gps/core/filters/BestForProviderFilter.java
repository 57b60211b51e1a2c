/*
 * Reduces the queue to the best NMEA coordinate and the best coordinate of any other kind, where
 * best means the smallest accuracy value.
 */
package ru.pelraro.android.optimum.gps.core.filters;

import ru.pelraro.android.optimum.common.log.LoggerGPS;
import ru.pelraro.android.optimum.gps.core.Coordinate;
import ru.pelraro.android.optimum.gps.core.LimitedQueue;

class BestForProviderFilter implements Filtration.ICoordinatesFilter {

    @Override
    public void filter(LimitedQueue<Coordinate> coords) {
        Coordinate bestGPS = null;
        Coordinate bestNetwork = null;

        for (Coordinate coord : coords) {
            if (coord.isNmea()) {
                bestGPS = getBest(bestGPS, coord);
            } else {
                bestNetwork = getBest(bestNetwork, coord);
            }
        }

        // After clearing, each add passes a group's best, which is null when no coordinate of that
        // kind was in the queue.
        coords.clear();

        coords.add(bestGPS);
        coords.add(bestNetwork);

        LoggerGPS.debug(
                "BestForProviderFilter",
                "Coordinates after filtration: %d.",
                coords.size());
    }

    private Coordinate getBest(Coordinate lhs, Coordinate rhs) {
        if (null == lhs) {
            lhs = rhs;
        } else if (rhs != null) {
            // Ties go to rhs, so between two readings with accuracy 20 the later one in iteration
            // order wins, while 12 against 30 keeps 12.
            if (lhs.getAccuracy() < rhs.getAccuracy()) {
            } else {
                lhs = rhs;
            }
        }
        return lhs;
    }
}
