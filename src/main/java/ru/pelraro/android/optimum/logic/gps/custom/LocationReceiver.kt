/*
 * Obtains one location fix, either through a callback search or as a cold Flow of locations.
 * start() asks the fused client for its last location and checks the regular providers' last known
 * fixes. A fix that is both recent and accurate enough goes straight to Listener. Otherwise
 * updates are requested and a Timer ends the wait by sending the best candidate, or null. Fused
 * results and regular updates both pass through locationListener, which shares bestLocation,
 * timeout and isRunning with start() and stop().
 */
package ru.pelraro.android.optimum.logic.gps.custom

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.PowerManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.tasks.await
import ru.pelraro.android.optimum.gps.IPropertiesProvider
import ru.pelraro.android.optimum.gps.log.LoggerGPS
import ru.pelraro.android.optimum.logic.gps.client.ClientLocationManager
import ru.pelraro.android.optimum.sync.util.WakeLockKeeper

/**
 * Receives a single location from the fused and regular location providers.
 */
class LocationReceiver(
        internal val context: Context,
        var properties: IPropertiesProvider,
        private val listener: Listener) {

    /**
     * True only during a start() search; locationListener drops any fix, including a late fused
     * one, once stop() clears it.
     */
    private val isRunning = AtomicBoolean(false)
    /**
     * Bound to the looper of the constructing thread, so the receiver must be created on a Looper
     * thread; timer results reach Listener there.
     */
    private val mainHandler = Handler()

    private var locationManager: LocationManager? = null
    private var fusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Its looper receives regular provider callbacks during start(); stop() quits it and each
     * start() makes a new one.
     */
    private var handlerThread: HandlerThread? = null
    private var timerThread: Timer? = null
    private var wakeLock: PowerManager.WakeLock? = null

    /**
     * Serves as the maximum age of an accepted fix, the wake lock duration and the timer delay,
     * all in milliseconds.
     */
    internal var timeout: Long = 0

    /**
     * Tells startLocationManager whether a fused answer is still pending, which decides if having
     * no enabled regular provider means reporting null.
     */
    private var isWaiting: Boolean = false

    /**
     * The device-supported subset of GPS, network and passive, in that order, fixed at
     * construction.
     */
    private val providers: Array<String>

    /**
     * Lowest accuracy value seen in the current search; reset by start() and sent by the timer
     * even if it never met the threshold.
     */
    private var bestLocation: Location? = null

    private val locationListener: LocationListener = object : LocationListener {
        // Example with threshold 50 and timeout 60000: a 5 s old fix with accuracy 30 is delivered
        // and stops the search; accuracy 80 only becomes bestLocation if none is stored (compared
        // as Float.MAX_VALUE) or the stored one is worse; a 70 s old fix is ignored.
        override fun onLocationChanged(location: Location) {
            if (!isRunning.get()) {
                return
            }

            log("onLocationChanged: $location")

            val locationAge = System.currentTimeMillis() - location.time
            if (locationAge > timeout) {
                log("$location is too old: $locationAge ms (need <= ${timeout}), wait for another")
                return
            }

            // properties is read on every check, so replacing it mid-search changes the threshold
            // for later fixes.
            if (location.accuracy < properties.getAccuracy()) {
                listener.onCoordinate(location)
                stop()
            } else if ((bestLocation?.accuracy
                            ?: Float.MAX_VALUE) > location.accuracy) {
                bestLocation = location
            }
        }

        override fun onStatusChanged(s: String, status: Int, bundle: Bundle) {}
        override fun onProviderEnabled(s: String) {}
        override fun onProviderDisabled(s: String) {}
    }

    val isStarted: Boolean
        get() = isRunning.get()

    init {
        locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val allLocationProviders = locationManager?.allProviders
                ?: emptyList()
        LoggerGPS.info(TAG, "Device supported providers: ${allLocationProviders.joinToString()}")

        // requestLocationUpdates rejects provider names the device does not have, so only listed
        // providers are kept.
        providers = arrayOf(
                LocationManager.GPS_PROVIDER,
                LocationManager.NETWORK_PROVIDER,
                LocationManager.PASSIVE_PROVIDER
        ).filter { allLocationProviders.contains(it) }
                .toTypedArray()

        // Without Play Services the fused client stays null and start() relies on regular
        // providers alone.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
        }
    }

    /**
     * Returns without any Listener callback when ClientLocationManager reports tracking disabled;
     * a timeout of zero or less becomes LOCATION_TIMEOUT.
     */
    fun start(timeout: Long = 0) {
        if (!ClientLocationManager.isGPSTrackingEnabled()) {
            return
        }
        if (isRunning.get()) {
            stop()
        }
        isRunning.set(true)

        handlerThread = HandlerThread(TAG).apply { start() }

        this.timeout = if (timeout <= 0) LOCATION_TIMEOUT else timeout
        bestLocation = null

        // The fused result must be set before startLocationManager runs, since that method reads
        // isWaiting; the regular call sits left of || so it always executes.
        isWaiting = startFusedLocationProvider(fusedLocationClient)
        isWaiting = startLocationManager(locationManager) || isWaiting

        // Acquired for the same timeout, so the lock also expires on its own.
        wakeLock = WakeLockKeeper.newWakeLock(
                context,
                PowerManager.PARTIAL_WAKE_LOCK,
                WAKE_LOCK
        ).apply { acquire(this@LocationReceiver.timeout) }

        // startLocationManager may already have delivered a fix and called stop(); this check
        // keeps the timer from sending a second result.
        if (isWaiting && isRunning.get()) {
            startTimer()
        }
    }

    /**
     * Clearing isRunning first makes callbacks already queued on the handler thread return without
     * delivering; every step tolerates objects never created, so stop() may run before start() or
     * repeatedly.
     */
    fun stop() {
        isRunning.set(false)
        locationManager?.removeUpdates(locationListener)
        wakeLock?.let {
            if (it.isHeld) {
                it.release()
            }
        }
        timerThread?.cancel()
        handlerThread?.quitSafely()
    }

    /**
     * Returns true whenever a client exists, even if its last location turns out null, so start()
     * still arms the timer; a non-null result goes through locationListener for the same age and
     * accuracy checks.
     */
    private fun startFusedLocationProvider(fusedLocationClient: FusedLocationProviderClient?): Boolean {
        return fusedLocationClient?.let {
            val lastLocation = fusedLocationClient.lastLocation
            lastLocation.addOnSuccessListener {
                it?.let {
                    locationListener.onLocationChanged(it)
                }
            }
            true
        } ?: false
    }

    /**
     * Checks the last known locations of the regular providers and, if none of them
     * fits, requests location updates from them for [timeout] milliseconds.
     *
     * @return Is it OK to continue using LocationListener or not?
     * Returns false when a location was already delivered, no provider is enabled
     * or starting regular providers failed
     */
    private fun startLocationManager(locationManager: LocationManager?): Boolean {
        if (locationManager == null) {
            return false
        }
        var enabled = false

        // enabled becomes true if any provider is enabled; last known fixes of disabled providers
        // are inspected as well.
        for (provider in providers) {
            val providerEnabled = locationManager.isProviderEnabled(provider)
            enabled = enabled || providerEnabled
            var source = "$provider provider enabled: $providerEnabled"

            val lastKnown = locationManager.getLastKnownLocation(provider)
            if (lastKnown == null) {
                log("$source, it's lastKnownLocation is null")
                continue
            }

            // A fix whose accuracy equals the threshold passes this check.
            if (lastKnown.accuracy > properties.getAccuracy()) {
                log("$source, it's lastKnownLocation has low accuracy: ${lastKnown.accuracy} (need <= ${properties.getAccuracy()})")
                continue
            }

            val locationAge = System.currentTimeMillis() - lastKnown.time
            if (locationAge > timeout) {
                log("$source, it's lastKnownLocation is too old: $locationAge ms (need <= $timeout)")
                continue
            }

            // Example with threshold 50, timeout 60000: a GPS fix with accuracy 20, 10 s old,
            // becomes best; a network fix with accuracy 15 replaces it and is delivered.
            if ((bestLocation?.accuracy
                            ?: Float.MAX_VALUE) > lastKnown.accuracy) {
                source = source + " and it's lastKnownLocation $lastKnown is better that previous $bestLocation"
                bestLocation = lastKnown
            }

            log(source)
        }

        log("Best location: $bestLocation")

        // Any stored best already met both limits, so it is delivered at once and false keeps
        // start() from arming a timer.
        val result = bestLocation?.let {
            listener.onCoordinate(it)
            stop()
            false
        } ?: if (!enabled) {
            if (isWaiting)
                log("No enabled regular providers - but we still try to wait coordinates from Google Services FusedProvider")
            else {
                log("No enabled providers - no coordinates then")
                listener.onCoordinate(null)
            }
            false
        } else try {
            // Updates are requested from every supported provider, enabled or not, with zero
            // minimum time and distance, on handlerThread's looper.
            providers.forEach {
                locationManager.requestLocationUpdates(it, 0, 0F, locationListener, handlerThread?.looper)
            }
            true
        } catch (e: SecurityException) {
            e.printStackTrace()
            LoggerGPS.error(TAG, "Cannot start regular LocationManager because of SecurityException: ${e.localizedMessage}")
            false
        }
        return result
    }

    /**
     * One-shot task after timeout ms; cancelling the previous Timer leaves at most one pending.
     */
    private fun startTimer() {
        timerThread?.cancel()
        timerThread = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    sendBestCoordinates()
                }
            }, timeout)
        }
    }

    private fun sendBestCoordinates() {
        // The task runs on the Timer's thread, so the result is posted to mainHandler;
        // bestLocation may be null or worse than the threshold.
        mainHandler.post {
            log("Filtered coordinate: $bestLocation")
            listener.onCoordinate(bestLocation)
            stop()
        }
    }

    /**
     * The logging below runs at call time, but provider registrations happen only when the result
     * is collected, once per collection. The merged flow interleaves values from all providers,
     * completes only after every provider flow completes, and completes without values when no
     * flow was built.
     */
    fun getLocationFromProviders(providers: List<String>, maxLocationAgeMs: Long): Flow<Location> {
        log("start request location from providers")
        // Shared between the start and completion handlers of the merged flow
        val restartTask = AtomicReference<TimerTask?>()
        val locationFlows = mutableListOf<Flow<Location>>()

        val providerNames = mutableListOf<String>()

        // Emits the fused client's last location once, without age or accuracy checks, then
        // completes.
        if (providers.contains("fused")) {
            providerNames.add("fused")
            locationFlows.add(
                    flow {
                        if (fusedLocationClient == null) {
                            log("Fused client is null")
                            return@flow
                        }

                        try {
                            val location = fusedLocationClient?.lastLocation?.await()
                            if (location == null) {
                                log("Got null fused location")
                            } else {
                                log("onLocationChanged from provider fused: $location")
                                emit(location)
                            }
                        } catch (e: Throwable) {
                            // Neither cancellation nor other failures propagate; each is logged
                            // and the flow ends without a value.
                            when (e) {
                                is CancellationException -> {
                                    log("Fused location request was canceled")
                                }
                                else -> {
                                    LoggerGPS.error(TAG, "Got exception while request fused location", e)
                                }
                            }
                        }
                    }
            )
        }

        if (locationManager == null) {
            log("Location manager is null")
        }

        locationManager?.let { locationManager ->
            val locationManagerProviders = providers.filter { it != "fused" }
            // Diagnostic pass only: logs each provider's last known fix and discards the results,
            // with runCatching so one failing provider does not stop the rest.
            locationManagerProviders.map { provider ->
                kotlin.runCatching {
                    var source = "$provider provider enabled - ${locationManager.isProviderEnabled(provider)}"
                    val lastKnownLocation = locationManager.getLastKnownLocation(provider)

                    if (lastKnownLocation == null) {
                        log("$source, it's lastKnownLocation is null")
                    } else {
                        if (lastKnownLocation.accuracy > properties.getAccuracy()) {
                            log("$source, it's lastKnownLocation has low accuracy: ${lastKnownLocation.accuracy} (need <= ${properties.getAccuracy()})")
                        } else {
                            val locationAge = System.currentTimeMillis() - lastKnownLocation.time
                            if (locationAge > maxLocationAgeMs) {
                                log("$source, it's lastKnownLocation is too old: $locationAge ms (need <= $maxLocationAgeMs)")
                            }
                        }
                    }

                    log(source)
                }.onFailure {
                    log("error while check provider: $provider, ${it.localizedMessage}")
                }
            }

            // One callbackFlow per remaining provider, delivering updates on Dispatchers.IO to a
            // FreshLocationListener given the producer scope and maxLocationAgeMs.
            locationManagerProviders.map { provider ->
                callbackFlow<Location> {
                    val listenerCallback = FreshLocationListener(
                            this@LocationReceiver,
                            provider,
                            maxLocationAgeMs,
                            this,
                            locationManager
                    )

                    try {
                        locationManager.requestLocationUpdates(
                                provider,
                                0,
                                0F,
                                Dispatchers.IO.asExecutor(),
                                listenerCallback
                        )

                    } catch (e: Throwable) {
                        LoggerGPS.error(TAG, "Cannot start regular LocationManager ($provider) because of SecurityException: ${e.localizedMessage}")
                        // Closing the channel makes awaitClose return at once, so a provider that
                        // cannot start completes its flow instead of holding the merge open.
                        locationManager.removeUpdates(listenerCallback)
                        this@callbackFlow.close()
                    }

                    // Suspends until the collector cancels or the channel closes, then runs
                    // LocationUpdatesRemover; callbackFlow fails if its block ends without this
                    // call.
                    awaitClose(
                            LocationUpdatesRemover(
                                    this,
                                    locationManager,
                                    listenerCallback
                            )
                    )
                }
            }.also {
                providerNames += locationManagerProviders
                locationFlows += it
            }
        }

        if (locationFlows.isEmpty()) {
            log("No providers available!")
        } else {
            log("providers to proceed: $providerNames")
        }

        // The start handler runs before any provider registers, and the completion handler after
        // the merge ends by completion, error or cancellation, once per collection.
        return locationFlows
                .merge()
                .onStart(WakeLockAcquirer(restartTask, this))
                .onCompletion(WakeLockReleaser(restartTask))
    }

    internal fun log(message: String) {
        LoggerGPS.debug(TAG, message)
    }

    interface Listener {
        /**
         * Receives null when no fix is obtained, either with no enabled provider or when the timer
         * ends without a candidate.
         */
        fun onCoordinate(location: Location?)
    }

    companion object {
        private const val WAKE_LOCK = "Optimum:LocationOneTimeReceiverWakeLock"

        private const val TAG = "LocationReceiver"
        /**
         * One minute, used as both the fix age limit and the wait.
         */
        private const val LOCATION_TIMEOUT = 60000L
    }
}
