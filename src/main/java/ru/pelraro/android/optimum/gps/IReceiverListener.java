/*
 * Package-private callbacks for processed and raw coordinates, timer ticks, restart requests and
 * GPS on/off changes.
 */
package ru.pelraro.android.optimum.gps;

interface IReceiverListener {
    void onCoordinateReceived(Coordinate mainCoord);
    void onRawCoordinateReceived(Coordinate rawCoord);
    void onTimerCall();
    void onRestartRequired();
    void onGpsStatusChanged(boolean enabled);
}
