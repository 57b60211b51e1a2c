/*
 * Callbacks for received coordinates, timer ticks and GPS status changes.
 */
package ru.pelraro.android.optimum.gps.core;

public interface IReceiverListener {
    public void onReceiveCoordinate(Coordinate coord);

    public void onTimerCall();
    
    public void onGpsStatusChanged(boolean gpsStatus);
}
