package ru.pelraro.android.optimum.gps.core.filters;

import ru.pelraro.android.optimum.gps.core.CoreCoordinate;
import ru.pelraro.android.optimum.gps.core.log.LoggerGPSCore;

/**
 * Rejects GPS fixes with few satellites, NMEA fixes with bad HDOP, and any point less accurate
 * than the limit.
 */
class AccuracyFilter implements IFilter {

    private final static String TAG = "AccuracyFilter";

    private int _minAccuracy;

    /**
     * To accept nmea data, horizontal dilution of precision (hdop) must be less
     * or equal this parameter.
     */
    private double _minHdop = 10;

    /**
     * To accept nmea data, contained satellites count must be more or equal
     * this parameter.
     */
    private int _minSatellites = 4;

    AccuracyFilter(int minAccuracy){
        _minAccuracy = minAccuracy;

        LoggerGPSCore.info(TAG, "Accuracy for location - %d, for nmea - %f. Min satellites - %d.",
                            _minAccuracy, _minHdop, _minSatellites);
    }

    @Override
    public CoreCoordinate filter(CoreCoordinate coordinate) {
        // Applies to LOCATION and NMEA points; network points skip the satellite check.
        if (coordinate.isGPS() && coordinate.getSatellites() < _minSatellites){
            coordinate = null;
        }

        // Negative HDOP is treated as invalid.
        if (coordinate != null && coordinate.isNmea() &&
                (coordinate.getHDOP() < 0 || coordinate.getHDOP() > _minHdop)){
            coordinate = null;
        }

        // Accuracy is in meters, so larger is worse; a value equal to the limit passes.
        if (coordinate != null && coordinate.getAccuracy() > _minAccuracy){
            coordinate = null;
        }
        return coordinate;
    }

    @Override
    public String getName() {
        return AccuracyFilter.TAG;
    }

    @Override
    public void reset() {
    }

    @Override
    public boolean usedInConfirmingVisit() {
        return true;
    }
}
