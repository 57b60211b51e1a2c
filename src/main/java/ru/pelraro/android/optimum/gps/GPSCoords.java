/*
 * Mutable holder for latitude, longitude and a time in milliseconds.
 */
package ru.pelraro.android.optimum.gps;

public class GPSCoords {
	
	public double latitude;
	public double longitude;
	public long timeMills;
	
	public GPSCoords() {
		set(0.0, 0.0, 0);
	}
	
	/**
	 * Copies the three primitive fields, so a later set on either object leaves the other
	 * unchanged.
	 */
	public GPSCoords(GPSCoords coords) {
		set(coords.latitude, coords.longitude, coords.timeMills);
	}
	
	public GPSCoords(double lat, double lon, long timems) {
		set(lat, lon, timems);
	}
	
	public final void set(double lat, double lon, long timems) {
		latitude = lat;
		longitude = lon;
		timeMills = timems;
	}
}
