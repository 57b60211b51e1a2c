/*
 * Contract for a receiver started and stopped against a LocationManager and queried with a
 * lifetime in milliseconds.
 */
package ru.pelraro.android.optimum.gps;

import android.location.LocationManager;

public interface IReceiver {
	void start(LocationManager lm);
	void stop(LocationManager lm);
	GPSCoords getGPSCoords(long lifetime);
}
