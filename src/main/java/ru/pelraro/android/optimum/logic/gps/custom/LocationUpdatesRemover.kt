/*
 * Function object run when the location producer ends; its only work is to unregister the
 * FreshLocationListener from the location manager. Being a () -> Unit, it fits wherever a
 * no-argument cleanup block is expected.
 */
package ru.pelraro.android.optimum.logic.gps.custom

import android.annotation.SuppressLint
import android.location.Location
import android.location.LocationManager

import kotlinx.coroutines.channels.ProducerScope

/**
 * Cleanup run when the location flow ends; it detaches the listener so the location manager stops
 * delivering updates to it.
 */
class LocationUpdatesRemover(
    private val scope: ProducerScope<Location>,
    private val locationManager: LocationManager,
    private val listenerCallback: FreshLocationListener
) : () -> Unit {
    override fun invoke() {
        removeUpdates()
    }

    @SuppressLint("MissingPermission")
    @Suppress("TooGenericExceptionCaught")
    private fun removeUpdates() {
        // Any failure while unregistering is swallowed, so cleanup never throws out of the flow's
        // close path.
        runCatching {
            // The listener may already have removed itself after sending a fix, so this call can
            // repeat that removal.
            locationManager.removeUpdates(listenerCallback)
        }
    }
}
