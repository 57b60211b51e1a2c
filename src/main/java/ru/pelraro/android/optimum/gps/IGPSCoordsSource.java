/*
 * Contract for checking whether GPS fixing is on and for reading current coordinates.
 */
package ru.pelraro.android.optimum.gps;

public interface IGPSCoordsSource {
	boolean isGPSEnabled();
	GPSCoords getGPSCoords();
}
