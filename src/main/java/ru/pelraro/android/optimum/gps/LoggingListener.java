/*
 * Receives each position update, records lost/found transitions and the current GPS status in the
 * action log, and stores every non-null coordinate in the GPS database through the wrapper passed
 * to the constructor. The previous update is kept in _recent, and writeToActionLog must run before
 * _recent is overwritten so that it compares the old value with the new one.
 */
package ru.pelraro.android.optimum.gps;

import ru.pelraro.android.optimum.common.ActionLog;
import ru.pelraro.android.optimum.common.log.LoggerGPS;
import ru.pelraro.android.optimum.gps.core.Coordinate;
import ru.pelraro.android.optimum.gps.core.PositionManager;
import ru.pelraro.android.optimum.gps.db.GPSDatabaseWrapper;

public class LoggingListener implements PositionManager.ICoordinateListener {

    /**
     * Starts as null, so the first non-null update is logged as coordinates found.
     */
    private Coordinate _recent;
    private GPSDatabaseWrapper _gpsDatabaseWrapper;

    public LoggingListener(GPSDatabaseWrapper gpsDatabaseWrapper) {
        _gpsDatabaseWrapper = gpsDatabaseWrapper;
    }

    @Override
    public boolean onUpdate(Coordinate coord) {

        boolean isGpsEnabled = PositionManager.getInstance().isGpsEnabled();

        writeToActionLog(coord, isGpsEnabled);

        _recent = coord;

        if (coord != null) {
            _gpsDatabaseWrapper.writeGPSCoordsToDB(coord);
            LoggerGPS.info("PositionLogging", "Get position: %s", coord);
        } else {
            LoggerGPS.info("PositionLogging", "No coordinates");
        }
        return false;
    }

    @Override
    public void onTimeout() {
    }

    private void writeToActionLog(Coordinate coord, boolean isGpsEnabled) {
        if (_recent == null && coord != null) {
            ActionLog.logGPSCoordsLostOrFound(true);
        }

        if (_recent != null && coord == null) {
            ActionLog.logGPSCoordsLostOrFound(false);
        }

        ActionLog.logGPSStatus(coord != null, isGpsEnabled);
    }
}
