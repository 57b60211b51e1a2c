/*
 * Coordinate filter that keeps a fix only when its source (location, NMEA or network) is in the
 * allowed set and returns null to drop it. A null set drops every coordinate. The filter keeps no
 * state, so reset has nothing to clear.
 */
package ru.pelraro.android.optimum.gps.filters;

import java.util.EnumSet;

import ru.pelraro.android.optimum.gps.Coordinate;
import ru.pelraro.android.optimum.gps.IPropertiesProvider.CoordinateSource;
import ru.pelraro.android.optimum.gps.core.filters.IFilter;
import ru.pelraro.android.optimum.gps.log.LoggerGPS;

class CoordinateSourceFilter implements IFilter<Coordinate> {

    private static final String TAG = CoordinateSourceFilter.class.getSimpleName();

    private final EnumSet<CoordinateSource> _sources;

    CoordinateSourceFilter(EnumSet<CoordinateSource> sources) {
        _sources = sources;
        LoggerGPS.info(TAG, "Available providers: %s", (_sources == null) ? "none" : _sources);
    }

    @Override
    public Coordinate filter(Coordinate coord) {
        if (_sources != null) {
            // Flags are checked in the order location, NMEA, network, and the first one set
            // decides the source. With none set the source stays null, EnumSet.contains(null) is
            // false, and the fix is dropped.
            CoordinateSource source = null;
            if (coord.isLocation()) {
                source  = CoordinateSource.LOCATION;
            } else if (coord.isNmea()) {
                source = CoordinateSource.NMEA;
            } else if (coord.isNetwork()) {
                source = CoordinateSource.NETWORK;
            }
            if (!_sources.contains(source)) {
                coord = null;
            }
        } else {
            // Without a configured set no source is allowed.
            coord = null;
        }
        return coord;
    }

    @Override
    public boolean usedInConfirmingVisit() {
        // Source rejection also applies when a visit is being confirmed.
        return true;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public void reset() {

    }
}
