/*
 * Storage contract for coordinates, raw sensor data and log lines; CoordinateSaverListener and
 * LoggerKeeper write through it.
 */
package ru.pelraro.android.optimum.gps.saver;

import ru.pelraro.android.optimum.gps.Coordinate;
import ru.pelraro.android.optimum.gps.core.Acceleration;

public interface ICoordinateKeeper {

	/**
	 * A null result makes CoordinateSaverListener treat the coordinate as a first fix.
	 */
	Coordinate getPreviousCoordinate(Coordinate current);

	void writeCoordinate(Coordinate crd);

	void writeRawCoordinate(Coordinate crd);

	void writeRawAcceleration(Acceleration accel);

	Coordinate getLastCoordinate();

	void updateLastCoordinate(Coordinate crd);

	void logMessage(long time, int priority, String tag, String msg);
}
