/*
 * Keeps a last known coordinate fed by a LocationReceiver and passes each result to several kinds
 * of listener. Each location from the receiver callback, or null, updates or clears the cached
 * Coordinate. The coordinate is then handed to the saver, the coordinate listeners, a single
 * pending one-shot listener and the permanent listeners, in that order. A repeating AlarmManager
 * broadcast is scheduled from the provider's save period and rescheduled when properties change,
 * and a provider-change receiver tells status listeners whether GPS is on.
 * requestCoordinatesFromProviders collects fresh locations from named providers until each has
 * answered or a timeout expires.
 */
package ru.pelraro.android.optimum.logic.gps.custom

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.provider.Settings

import java.util.Date
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList

import ru.pelraro.android.optimum.gps.Coordinate
import ru.pelraro.android.optimum.gps.ICoordinateListener
import ru.pelraro.android.optimum.gps.IPropertiesProvider
import ru.pelraro.android.optimum.gps.IStatusListener
import ru.pelraro.android.optimum.gps.PositionManager
import ru.pelraro.android.optimum.gps.core.CoreCoordinate
import ru.pelraro.android.optimum.gps.log.LoggerGPS
import ru.pelraro.android.optimum.gps.saver.CoordinateSaverListener
import ru.pelraro.android.optimum.logic.VisitController

@SuppressLint("MissingPermission")
class CustomPositionManager(private val applicationContext: Context, provider: IPropertiesProvider) : PositionManager(provider) {
    companion object {
        /**
         * Age window in milliseconds (20 s) within which obtainCoordinate returns the cached
         * coordinate instead of starting the receiver.
         */
        const val TIME_PREVIOUS_COORDINATE_LIFE: Long = 20000


        private const val TAG = "CustomPositionManager"
    }

    interface
    Listener {
        fun onGet(coordinate: Coordinate?)
    }

    // Forwards received locations and closes the channel once every required provider has answered
    private class CoordinateCollector(private val requiredProviders: MutableSet<String>,
                                      private val target: ProducerScope<Location>) : FlowCollector<Location> {
        /**
         * Example with providers {gps, network}: a gps fix removes gps and is forwarded; a later
         * network fix empties the set and closes the channel, which ends the flow. Repeat fixes
         * from one provider are still forwarded, and a null provider removes nothing.
         */
        override suspend fun emit(value: Location) {
            requiredProviders.remove(value.provider)
            target.send(value)
            if (requiredProviders.isEmpty()) {
                target.close()
            }
        }
    }

    /**
     * Shared by the receiver callback and the getters; null after a callback with no location
     * unless a started visit keeps it.
     */
    private var _lastCoordinate: Coordinate? = null
    private val _permanentListeners = ArrayList<ICoordinateListener>()
    /**
     * The one pending request from obtainCoordinate; a second call before the callback replaces
     * the first.
     */
    private var _listener: Listener? = null
    private val _statusListeners = ArrayList<IStatusListener>()
    private val _coordinateListeners = ArrayList<ICoordinateListener>()
    /**
     * Receives every non-null coordinate before any listener is notified.
     */
    private val _coordinateSaver = CoordinateSaverListener(provider.getCoordinateKeeper())
    private var period: Long = 0
    /**
     * Scheduling and cancelling both use this one PendingIntent, so AlarmManager.cancel matches
     * the alarm that scheduleRefresh set.
     */
    private val pendingIntent = PendingIntent.getBroadcast(applicationContext, 0, RefreshBroadcastReceiver.intent, 0)

    private val locationSwitchStateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Time of the last handled broadcast, used to drop repeats that arrive within one second.
        private var time: Long = 0
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts other than PROVIDERS_CHANGED_ACTION are ignored here.
            if (LocationManager.PROVIDERS_CHANGED_ACTION != intent.action) {
                return
            }
            val currentTime = System.currentTimeMillis()
            // A provider switch can send several broadcasts in a row; only the first within each
            // 1000 ms reaches the listeners.
            if (currentTime - time < 1000) {
                return
            }
            time = currentTime
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val gpsIsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            LoggerGPS.info(TAG, "Gps enabled: $gpsIsEnable")
            for (listener in _statusListeners) {
                listener.onGpsUpdate(gpsIsEnable)
            }
        }
    }

    /**
     * Calls to setProperties that arrive before the init block finishes return early, while the
     * receiver and period are not yet set up.
     */
    private var isInited = false
    private var locationReceiver: LocationReceiver? = null

    init {
        period = provider.getCoordinateSavePeriod()
        isInited = true
        LoggerGPS.info(TAG, "Using CustomPositionManager because GPS logging is disabled (4040 = 0)")
        LocationReceiver(applicationContext, provider, object : LocationReceiver.Listener {
            override fun onCoordinate(location: Location?) {
                if (location == null) {
                    val started = VisitController.getInstance().started
                    // Keeps the old coordinate only when the visit began earlier than the
                    // coordinate time minus the period. With a period of 60000 and a coordinate at
                    // 200000, a visit begun at 100000 keeps it (100000 < 140000), while one begun
                    // at 180000 clears it.
                    if (started != null && _lastCoordinate != null &&
                            started.dateBegin.time < _lastCoordinate!!.getTimeMills() - period
                    ) {
                        LoggerGPS.verbose(TAG, "Last coordinate is still fresh - keep it (" + _lastCoordinate + ")")
                    } else {
                        LoggerGPS.verbose(TAG, "No coordinate received, clean last coordinate")
                        _lastCoordinate = null
                    }
                } else {
                    // Timestamped with the time of receipt, not the fix time, so freshness checks
                    // in obtainCoordinate measure from arrival.
                    _lastCoordinate = Coordinate(location, System.currentTimeMillis())
                    // Below API 23 this reads the global mock-location setting; from 23 to 30 it
                    // reads isFromMockProvider, and from 31 it reads isMock.
                    _lastCoordinate!!.isMocked = if (Build.VERSION.SDK_INT < 23)
                        Settings.Secure.getInt(applicationContext.contentResolver, "mock_location", 0) != 0
                    else
                        if (Build.VERSION.SDK_INT < 31) location.isFromMockProvider else location.isMock
                    // Keeps a recv type that is already set and otherwise defaults it to OTHER.
                    _lastCoordinate!!.setRecvType(if (_lastCoordinate!!.getRecvType() != null) _lastCoordinate!!.getRecvType() else CoreCoordinate.RecvType.OTHER)
                    _lastCoordinate!!.networkType = location.provider ?: "unkown"
                    LoggerGPS.verbose(TAG, "Save coordinate (or update previous is it's the same as previous stand coordinate): " + _lastCoordinate + if (_lastCoordinate == null) "" else " (time = " + Date(_lastCoordinate!!.timeMills) + ", time of coordinate = " + Date(location.time) + ")")
                    _coordinateSaver.onUpdate(_lastCoordinate)
                }
                // Coordinate listeners get onTimeout rather than a null update.
                for (listener in _coordinateListeners) {
                    if (_lastCoordinate != null) {
                        listener.onUpdate(_lastCoordinate)
                    } else {
                        listener.onTimeout()
                    }
                }
                // The one-shot listener gets the coordinate when it is null or active, and a
                // timeout (null) for an inactive one. It is cleared right after either way.
                if (_lastCoordinate == null || _lastCoordinate!!.isActive) {
                    if (_listener != null) {
                        _listener!!.onGet(_lastCoordinate)
                    }
                } else {
                    _listener?.onGet(null)
                }
                _listener = null
                // Permanent listeners get the value as is, including null.
                for (listener in _permanentListeners) {
                    listener.onUpdate(_lastCoordinate)
                }
            }
        }).apply {
            // Inside apply this resolves to the receiver's own setProperties, not this class's, so
            // the isInited guard does not apply.
            setProperties(provider)
            this.start()
            locationReceiver = this
        }
        // Example: a period of 300000 makes the alarm fire first five minutes from now and then
        // every five minutes, waking the device (RTC_WAKEUP).
        if (period > 0) {
            if (period < 60000) {
                LoggerGPS.info(TAG, "Period for background receiving coordinates: " + period + " is less than minimal 60s, so will be used 60000")
            } else {
                LoggerGPS.info(TAG, "Period for background receiving coordinates: $period")
            }
            scheduleRefresh()
        } else {
            LoggerGPS.info(TAG, "Period is " + period + ", so no background coordinates receiving")
        }
        val intentFilter = IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
        intentFilter.addAction("android.intent.action.PROVIDER_CHANGED")
        applicationContext.registerReceiver(locationSwitchStateReceiver, intentFilter)
    }

    private fun scheduleRefresh() {
        // Schedule a repeating alarm that will trigger our BroadcastReceiver to take a reading
        // every X milliseconds
        val alarmManager = applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + period, period, pendingIntent)
    }

    private fun cancelRefresh() {
        val alarmManager = applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(pendingIntent)
    }

    fun refreshCoordinates()
    {
        // Starts the receiver only when it is not already running, so repeated alarm-driven calls
        // do not restart a request in progress.
        if (locationReceiver?.isStarted == true) return

        locationReceiver?.start()
    }

    override fun onRestartRequired() {
        // nothing to do here
    }

    override fun startIfStopped() {
        // nothing to do here
    }

    override fun updateCoordinateSaverListener() {
        // nothing to do here
    }

    override fun setProperties(properties: IPropertiesProvider) {
        if (!isInited) {
            return
        }
        locationReceiver?.setProperties(properties)
        // change period if required
        val newPeriod = properties.getCoordinateSavePeriod()
        // Alarms are touched only when the period actually changes; a change from 0 to 120000
        // cancels nothing that is live and schedules a new repeating alarm.
        if (period != newPeriod) {
            period = newPeriod
            cancelRefresh()
            if (newPeriod > 0) {
                if (period < 60000) {
                    LoggerGPS.info(TAG, "New period loaded: " + period + " is less than minimal 60s, so will be used 60000")
                } else {
                    LoggerGPS.info(TAG, "New period loaded: $period")
                }
                scheduleRefresh()
            } else {
                LoggerGPS.info(TAG, "New period is " + period + ", so no background coordinates receiving")
            }
        }
    }

    /**
     * Only sets the flag; location delivery depends on the receiver, which this does not start.
     */
    override fun start() {
        isStarted = true
    }

    override fun kill() {
        isStarted = false
        // Stops the receiver and the periodic alarm; the provider-change receiver stays
        // registered.
        locationReceiver?.stop()
        cancelRefresh()
    }

    override fun restart() {
        // Stops the receiver without starting it again; the next refreshCoordinates or
        // obtainCoordinate starts it.
        locationReceiver?.stop()
    }

    private var isStarted = false

    override fun isStarted(): Boolean {
        return isStarted
    }

    override fun getLastCoordinate(): Coordinate? {
        return _lastCoordinate
    }

    /**
     * Same value as getLastCoordinate, so it can be null after a cleared coordinate.
     */
    override fun getLastNotNullCoordinate(): Coordinate? {
        return getLastCoordinate()
    }

    override fun addPermanentListener(listener: ICoordinateListener) {
        _permanentListeners.add(listener)
    }

    override fun addStatusListener(listener: IStatusListener) {
        _statusListeners.add(listener)
    }

    override fun removeStatusListener(listener: IStatusListener?) {
        if (listener == null) {
            return
        }
        _statusListeners.remove(listener)
    }

    override fun addRawListener(listener: ICoordinateListener) {
        addListener(listener)
    }

    override fun addListener(listener: ICoordinateListener) {
        addListener(listener, 0, 0, false)
    }

    override fun addListener(listener: ICoordinateListener, period: Long) {
        addListener(listener, period, 0, false)
    }

    /**
     * The period, time and isConfirmingVisit arguments are not used; every registered listener
     * gets every callback.
     */
    override fun addListener(listener: ICoordinateListener, period: Long, time: Long, isConfirmingVisit: Boolean) {
        _coordinateListeners.add(listener)
    }

    override fun removeListener(listener: ICoordinateListener?) {
        if (listener == null) {
            return
        }
        _coordinateListeners.remove(listener)
    }

    override fun removeRawListener(listener: ICoordinateListener?) {
        removeListener(listener)
    }

    fun obtainCoordinate(timeout: Long, listener: Listener) {
        // The elvis operator binds before the comparison, so a missing coordinate counts as time 0
        // and is never fresh. With now = 100000, a coordinate received at 85000 passes (85000 >=
        // 80000) and is returned at once.
        if (_lastCoordinate?.getTimeMills() ?: 0L >= System.currentTimeMillis() - TIME_PREVIOUS_COORDINATE_LIFE) {
            listener.onGet(_lastCoordinate)
        } else {
            // The listener is stored before starting so that the callback finds it, whether it
            // fires with a location or with null after the timeout.
            _listener = listener
            locationReceiver?.start(timeout)
        }
    }

    /**
     * Only time is used, as the timeout for obtainCoordinate; uuid, period and isCheckVisit are
     * not passed on.
     */
    override fun addRequestListener(uuid: UUID?, listener: ICoordinateListener?, period: Long, time: Long, isCheckVisit: Boolean) {
        obtainCoordinate(time, object : Listener {
            override fun onGet(coordinate: Coordinate?) {
                if (coordinate != null) {
                    listener?.onUpdate(coordinate)
                } else {
                    listener?.onTimeout()
                }
            }
        })
    }

    fun requestCoordinatesFromProviders(providers: List<String>,
                                        maxCoordinateAge: Long,
                                        requestTimeoutMillis: Long,
                                        resultCallback: ICoordinatesListener) {

        // Runs in GlobalScope on the IO dispatcher, so resultCallback is invoked on a background
        // thread and the work is not cancelled with any owner.
        GlobalScope.launch(Dispatchers.IO) {
            val receiver = locationReceiver
            if (receiver == null) {
                LoggerGPS.warn(TAG, "Cannot request coordinates from providers: locationReceiver is null.")
                // With no receiver the callback still fires, with an empty list.
                resultCallback.onResult(emptyList())
            } else {
                // The inner job collects until CoordinateCollector closes the channel.
                // withTimeoutOrNull caps the wait, and job.cancel then stops any providers still
                // pending, so the list can miss providers or repeat one.
                val coordinates = channelFlow<Location> {
                    val requiredProviders = providers.toMutableSet()
                    val job = launch {
                        receiver.requestLocations(providers, maxCoordinateAge)
                            .collect(CoordinateCollector(requiredProviders, this@channelFlow))
                    }
                    // stop waiting for the remaining providers once the timeout expires
                    withTimeoutOrNull(requestTimeoutMillis) { job.join() }
                    job.cancel()
                }.map { it.toCoordinate() }
                    .toList()

                resultCallback.onResult(coordinates)
            }
        }
    }

    /**
     * Applies the same mock, recv-type and provider-name rules as the receiver callback in init,
     * with the time of conversion as the coordinate time.
     */
    private fun Location.toCoordinate(): Coordinate {
        return Coordinate(this, System.currentTimeMillis()).apply {
            isMocked = if (Build.VERSION.SDK_INT < 23)
                Settings.Secure.getInt(applicationContext.contentResolver, "mock_location", 0) != 0
            else
                if (Build.VERSION.SDK_INT < 31) this@toCoordinate.isFromMockProvider else this@toCoordinate.isMock

            setRecvType(if (recvType != null) recvType else CoreCoordinate.RecvType.OTHER)

            networkType = this@toCoordinate.provider ?: "unkown"
        }
    }
}
