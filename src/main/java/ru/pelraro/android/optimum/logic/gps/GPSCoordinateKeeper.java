/*
 * Stores and reads coordinates through a GPS database wrapper, adding position log lines for
 * written and updated fixes. Most methods pass straight through to the wrapper; the only added
 * logic is null handling in getPreviousCoordinate and writeCoordinate.
 */
package ru.pelraro.android.optimum.logic.gps;

import ru.pelraro.android.optimum.gps.Coordinate;
import ru.pelraro.android.optimum.gps.core.Acceleration;
import ru.pelraro.android.optimum.gps.log.LoggerGPS;
import ru.pelraro.android.optimum.gps.saver.ICoordinateKeeper;
import ru.pelraro.android.optimum.logic.gps.db.GPSDatabaseWrapper;

/**
 * Keeps and retrieves saved coordinates
 */
public class GPSCoordinateKeeper implements ICoordinateKeeper {

	private GPSDatabaseWrapper _gpsDatabaseWrapper;
	
	public GPSCoordinateKeeper(GPSDatabaseWrapper gpsDatabaseWrapper) {
		_gpsDatabaseWrapper = gpsDatabaseWrapper;
	}
	
	@Override
	public Coordinate getLastCoordinate() {
		return _gpsDatabaseWrapper.getLastCoordinate();
	}
	
	@Override
	public Coordinate getPreviousCoordinate(Coordinate after) {
		// A null anchor means start from the newest coordinate, so stepping backwards can begin
		// with null.
		return after == null
			? getLastCoordinate()
			: _gpsDatabaseWrapper.getPreviousCoordinate(after);
	}

	@Override
	public void writeCoordinate(Coordinate coordinate) {
		// A null coordinate writes nothing to the database and only logs that no fix was
		// available.
		if (coordinate != null) {
			_gpsDatabaseWrapper.writeGPSCoordsToDB(coordinate);
			LoggerGPS.info("PositionLogging", "Get position: %s", coordinate);
		} else {
			LoggerGPS.info("PositionLogging", "No coordinates");
		}
			
	}

	@Override
	public void updateLastCoordinate(Coordinate stand) {
		// Hands the position to the wrapper's updateStand and logs it as an update rather than as
		// a new fix.
		_gpsDatabaseWrapper.updateStand(stand);
		LoggerGPS.info("PositionLogging", "Update position: %s", stand);
	}	

	@Override
	public void writeRawCoordinate(Coordinate coordinate) {
		_gpsDatabaseWrapper.writeRawCoordinateToDB(coordinate);
	}

	@Override
	public void writeRawAcceleration(Acceleration acceleration) {
		_gpsDatabaseWrapper.writeRawAccelerationToDB(acceleration);
	}

	@Override
	public void logMessage(long timestamp, int severity, String tag, String message) {
		_gpsDatabaseWrapper.logMessageToDB(timestamp, severity, tag, message);
	}

}
