/*
 * Passes a coordinate only if the source it reports (location, NMEA or network) is in the set
 * given at construction. A null set drops every coordinate, while a coordinate that reports none
 * of the three sources passes unchanged.
 */
package ru.pelraro.android.optimum.gps.core.filters;

import java.util.EnumSet;

import ru.pelraro.android.optimum.gps.core.Coordinate;
import ru.pelraro.android.optimum.gps.core.IPropertiesProvider;
import ru.pelraro.android.optimum.gps.log.LoggerGPS;

/**
 * Фильтр источника координат
 */
class CoordinateSourceFitler implements ICoordinatesFilter {
    private final static String TAG = CoordinateSourceFitler.class.getSimpleName(); 

    /**
     * May be null, in which case this filter rejects all input, unlike the NMEA type filter, where
     * a null set allows everything.
     */
    private final EnumSet<IPropertiesProvider.CooridnateSource> _cooridnateSources;
    
	/**
	 * Констуруктор
	 * 
	 * @param cooridnateSources - доступные источники координат. 
	 */
    public CoordinateSourceFitler(final EnumSet<IPropertiesProvider.CooridnateSource> cooridnateSources) {
        _cooridnateSources = cooridnateSources;
        LoggerGPS.info(TAG, "Available providers: %s", _cooridnateSources != null ? _cooridnateSources.toString() : "none");
    }
    
	/**
	 * Фильтрация данных 
	 * @param coordinate координаты
	 */
    public Coordinate filter(Coordinate coordinate) {
      	// The branches are tried in order, so a coordinate is judged only by the first source flag
      	// it reports. For example, one flagged as location is kept whenever LOCATION is allowed,
      	// and its other flags are not checked.
      	if (_cooridnateSources != null) {
            if (coordinate.isLocation() && !_cooridnateSources.contains(IPropertiesProvider.CooridnateSource.LOCATION)) {
                coordinate = null;
            } else if (coordinate.isNmea() && !_cooridnateSources.contains(IPropertiesProvider.CooridnateSource.NMEA)) {
                coordinate = null;
            } else if (coordinate.isNetwork() && !_cooridnateSources.contains(IPropertiesProvider.CooridnateSource.NETWORK)) {
                coordinate = null;
            }
    	} else {
    		coordinate = null;
    	}

        return coordinate;
    }

    @Override
    public String getTag() {
        return TAG;
    }
    
    @Override
    public boolean useInCheckVisit() {
        return true;
    }

    @Override
    public void reset() {
    }

}
