/*
 * Per-request callback: CacheResults.addToCache returns onUpdate's boolean, and onTimeout reports
 * a timeout.
 */
package ru.pelraro.android.optimum.gps;

public interface ICoordinateListener {
    boolean onUpdate(Coordinate coordinate);

    void onTimeout();
}
