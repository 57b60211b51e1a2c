/*
 * Builds a Filtration whose filter chain also checks coordinate source, NMEA satellite type and
 * mocking. The two-argument-group constructor appends these filters to the inherited _filters list
 * first, then passes the remaining settings to the inherited loadFilters overload. The no-argument
 * constructor adds nothing here.
 */
package ru.pelraro.android.optimum.gps.filters;

import java.util.EnumSet;

import ru.pelraro.android.optimum.gps.IPropertiesProvider.CoordinateSource;
import ru.pelraro.android.optimum.gps.IPropertiesProvider.NmeaSatelliteType;
import ru.pelraro.android.optimum.gps.core.CoreCoordinate;
import ru.pelraro.android.optimum.gps.core.filters.Filtration;
import ru.pelraro.android.optimum.gps.core.filters.IFiltrationHelper;

public class ExtendedFiltration extends Filtration
{
    private static final String TAG = ExtendedFiltration.class.getSimpleName();

    public ExtendedFiltration() {
    }

    public ExtendedFiltration(boolean useSourceFilter,
                              EnumSet<CoordinateSource> sources,
                              EnumSet<NmeaSatelliteType> nmeaTypes,
                              boolean restrictMock,
                              CoreCoordinate lastCoordinate,
                              int confirmCount,
                              boolean useSatellitesCount,
                              boolean useLocationAccuracy,
                              IFiltrationHelper helper)
    {
        // The source, NMEA-type and mock filters are added before the inherited loadFilters call
        // runs.
        loadFilters(useSourceFilter, sources, nmeaTypes, restrictMock);
        loadFilters(lastCoordinate, confirmCount, useSatellitesCount, useLocationAccuracy, helper);
    }

    private void loadFilters(boolean useSourceFilter,
                             EnumSet<CoordinateSource> sources,
                             EnumSet<NmeaSatelliteType> nmeaTypes,
                             boolean restrictMock)
    {
        if (useSourceFilter) {
            // The source filter is added only when enabled; a null sources set then rejects every
            // coordinate.
            _filters.add(new CoordinateSourceFilter(sources));
        }
        // Always added, even when nmeaTypes is null, and in that case it rejects every coordinate,
        // NMEA or not.
        _filters.add(new NmeaTypeFilter(nmeaTypes));
        if (restrictMock) {
            // The mock filter is added only when restrictMock is true.
            _filters.add(new MockedFilter());
        }
    }
}
