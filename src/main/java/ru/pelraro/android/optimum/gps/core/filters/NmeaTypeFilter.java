/*
 * Drops NMEA coordinates whose satellite type, mapped from the coordinate's raw NMEA type, is not
 * in the allowed set; coordinates from other sources always pass. A null set means all types are
 * allowed, so nothing is dropped.
 */
package ru.pelraro.android.optimum.gps.core.filters;

import java.util.EnumSet;

import ru.pelraro.android.optimum.gps.core.Coordinate;
import ru.pelraro.android.optimum.gps.core.IPropertiesProvider;
import ru.pelraro.android.optimum.gps.log.LoggerGPS;

/**
 * Фильтр nmea-данные по типам спутника.
 *
 */
class NmeaTypeFilter implements ICoordinatesFilter {
    private final static String TAG = NmeaTypeFilter.class.getSimpleName();

    private final EnumSet<IPropertiesProvider.NmeaSatelliteType> _nmeaSatelliteTypes;
	  
	/**
	 * Констуруктор
	 * 
	 * @param nmeaSatelliteTypes - доступные типы спутников. NULL - все типы 
	 */
	public NmeaTypeFilter(final EnumSet<IPropertiesProvider.NmeaSatelliteType> nmeaSatelliteTypes) {
	    _nmeaSatelliteTypes = nmeaSatelliteTypes;
        LoggerGPS.info(TAG, "Available NMEA types: %s", _nmeaSatelliteTypes != null ? _nmeaSatelliteTypes.toString() : "all");
	}
	
	/**
	 * Фильтрация данных 
	 * @param newCoordinate координаты
	 */
	@Override
	public Coordinate filter(Coordinate newCoordinate) {
		// The mapping is done only for NMEA input with a non-null set, so non-NMEA coordinates and
		// the allow-all case skip it.
		if (newCoordinate.isNmea() && _nmeaSatelliteTypes != null) {
			IPropertiesProvider.NmeaSatelliteType nmeaType = IPropertiesProvider.NmeaSatelliteType.getType(newCoordinate.getNmeaType());
			
			// A type outside the set drops the coordinate, and so does a null from the mapping,
			// since EnumSet.contains returns false for null.
			if (!_nmeaSatelliteTypes.contains(nmeaType)) {
			    newCoordinate = null;
			}
		}
		return newCoordinate;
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
