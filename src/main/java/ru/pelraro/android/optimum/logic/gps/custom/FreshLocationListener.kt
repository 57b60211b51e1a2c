/*
 * Receives location updates from one provider and forwards, into a coroutine producer, the first
 * fix that is young enough and whose accuracy radius is strictly below the receiver's required
 * accuracy. Stale fixes are logged and skipped. Fresh but inaccurate fixes are dropped without a
 * log line, and the listener keeps waiting.
 */
package ru.pelraro.android.optimum.logic.gps.custom

import android.location.Location
import android.location.LocationListener
import android.location.LocationManager

import kotlinx.coroutines.channels.ProducerScope

/**
 * Listener that emits the first location that is both fresh enough and accurate enough, then
 * unregisters itself and closes the flow.
 */
class FreshLocationListener(
    private val receiver: LocationReceiver,
    private val provider: String,
    private val maxLocationAgeMs: Long,
    private val scope: ProducerScope<Location>,
    private val locationManager: LocationManager
) : LocationListener {
    override fun onLocationChanged(location: Location) {
        receiver.log("onLocationChanged from provider $provider: $location")
        // Age is measured against wall-clock time, e.g. a fix stamped 5000 ms ago with a 3000 ms
        // limit is skipped.
        val locationAge = System.currentTimeMillis() - location.time
        if (locationAge > maxLocationAgeMs) {
            receiver.log(
                "$location is too old: $locationAge ms "
                        + "(need <= $maxLocationAgeMs), "
                        + "wait for another"
            )
        } else if (location.accuracy < receiver.properties.accuracy) {
            // Если нет разрешения, то мы бы сюда не попали
            scope.trySend(location)
            // Only one location is sent, because the listener unregisters itself and the flow is
            // closed right after the send.
            locationManager.removeUpdates(this)
            scope.close()
        }
    }
}
