/*
 * Coordinate filter that drops NMEA fixes whose satellite type is not in the allowed set and
 * passes non-NMEA fixes unchanged. It returns null to drop a fix and keeps no state.
 */
package ru.pelraro.android.optimum.gps.filters;

import java.util.EnumSet;

import ru.pelraro.android.optimum.gps.Coordinate;
import ru.pelraro.android.optimum.gps.IPropertiesProvider.NmeaSatelliteType;
import ru.pelraro.android.optimum.gps.core.filters.IFilter;
import ru.pelraro.android.optimum.gps.log.LoggerGPS;

class NmeaTypeFilter implements IFilter<Coordinate> {

    private static final String TAG = NmeaTypeFilter.class.getSimpleName();

    private final EnumSet<NmeaSatelliteType> _types;

    NmeaTypeFilter(EnumSet<NmeaSatelliteType> types) {
        _types = types;
        LoggerGPS.info(TAG, "Available NMEA types: %s", (_types == null) ? "all" : _types);
    }

    @Override
    public Coordinate filter(Coordinate coord) {
        if (_types != null) {
            if (coord.isNmea()) {
                // The raw NMEA type is mapped through getType. If that yields null,
                // EnumSet.contains returns false and the fix is dropped.
                NmeaSatelliteType type = NmeaSatelliteType.getType(coord.getNmeaType());
                if (!_types.contains(type)) {
                    coord = null;
                }
            }
        } else {
            // A null type set drops every coordinate, including non-NMEA ones.
            coord = null;
        }
        return coord;
    }

    @Override
    public boolean usedInConfirmingVisit() {
        // Type rejection also applies when a visit is being confirmed.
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
