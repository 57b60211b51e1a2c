/*
 * Collapses a queue of two or more coordinates into one whose latitude and longitude are the
 * arithmetic means of the inputs, stamped with the current time and type TYPE_HIGHLANDER. A queue
 * of zero or one entries is left unchanged.
 */
package ru.pelraro.android.optimum.gps.core.filters;

import ru.pelraro.android.optimum.common.log.LoggerGPS;
import ru.pelraro.android.optimum.gps.core.Coordinate;
import ru.pelraro.android.optimum.gps.core.LimitedQueue;

class HighlanderFilter implements Filtration.ICoordinatesFilter {

    @Override
    public void filter(LimitedQueue<Coordinate> coordsList) {
        if (coordsList.size() > 1) {
            LoggerGPS.debug(
                "HighlanderFilter",
                "Coordinates before filtration: %d.",
                coordsList.size());

            double lat = 0;
            double lon = 0;
            StringBuilder sb = new StringBuilder();
            for (Coordinate coord : coordsList) {
                sb.append(coord);
                sb.append(" ");
                lat += coord.getLatitude();
                lon += coord.getLongitude();
            }
            LoggerGPS.debug(
                "HighlanderFilter",
                "Coordinates for highlander: %s.",
                sb);

            // Degrees are averaged directly: (55.0, 37.0) and (55.2, 37.4) give (55.1, 37.2). The
            // size is at least 2 here, so there is no division by zero.
            lat /= coordsList.size();
            lon /= coordsList.size();

            // Only position is taken from the inputs; the remaining numeric arguments are passed
            // as 0.
            Coordinate coord = new Coordinate(
                    lat,
                    lon,
                    0,
                    0,
                    0,
                    System.currentTimeMillis(),
                    Coordinate.CoordsType.TYPE_HIGHLANDER);

            coordsList.clear();

            coordsList.add(coord);
        }

        LoggerGPS.debug(
            "HighlanderFilter",
            "Coordinates after filtration: %d.",
            coordsList.size());
    }
}
