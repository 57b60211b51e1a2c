/*
 * Collects location data from GPS and network providers, NMEA sentences (parsed by NmeaCache,
 * which calls back onCoordinateParsed) and accelerometer readings, and runs every coordinate
 * through one pipeline: optional raw saving, a raw-coordinate callback, ExtendedFiltration, then a
 * filtered-coordinate callback. setProperties must be called before start or stop, because both
 * use the managers it looks up. start registers everything on the main looper and launches a timer
 * whose task, also run on the main looper, reports gaps in coordinates and asks for restarts. The
 * satellite count kept from status callbacks fills in GPS coordinates that lack one.
 */
package ru.pelraro.android.optimum.gps;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.EnumSet;
import java.util.Timer;
import java.util.TimerTask;

import ru.pelraro.android.optimum.gps.core.Acceleration;
import ru.pelraro.android.optimum.gps.core.CoreCoordinate;
import ru.pelraro.android.optimum.gps.filters.ExtendedFiltration;
import ru.pelraro.android.optimum.gps.log.LoggerGPS;
import ru.pelraro.android.optimum.gps.saver.ICoordinateKeeper;

class Receiver implements LocationListener, GpsStatus.NmeaListener, NmeaCache.INmeaCacheListener, SensorEventListener, GpsStatus.Listener {
    private static final String TAG = Receiver.class.getSimpleName();

    /**
     * Passed together with a minimum time of 0L to requestLocationUpdates, so provider updates are
     * throttled by neither distance nor time.
     */
    private static final float MIN_DISTANCE = 0; //0 meters

    /**
     * Both the gap since the last coordinate after which the timer reports a null coordinate, and
     * the minimum spacing between such reports.
     */
    private static final long PERIOD_NO_COORDINATES = 15000; // 15 sec

    /**
     * Gap without coordinates after which onRestartRequired is raised; it is also the minimum
     * spacing between two such requests.
     */
    private static final long PERIOD_RESTART = 900000; // 15 min
    /**
     * Initial delay and repeat interval of GPSTimerTask, so both gap checks are only evaluated on
     * these 15 second ticks.
     */
    private static final long PERIOD_TIMER = 15000; // 15 sec

    private IReceiverListener _receiverListener;
    private boolean _isStarted = false;
    /**
     * Passed to every filter call; start resets it to false.
     */
    private boolean _isConfirmingVisit = false;

    private LocationManager _locationManager;
    private SensorManager _sensorManager;
    private Sensor _accelerometer;
    private Timer _timer;
    /**
     * Written by start and processNextCoordinate, read by the timer task to measure how long no
     * coordinate has arrived.
     */
    private long _lastCoordinateTime;
    /**
     * Replaced on each satellite status update and copied into GPS coordinates whose own satellite
     * count is zero.
     */
    private int _satellitesInFix;

    /**
     * From API 31 on the platform refuses GpsStatus listeners; there the same satellite status comes
     * through GnssStatus.
     */
    private final GnssStatus.Callback _gnssStatusCallback = Build.VERSION.SDK_INT > Build.VERSION_CODES.R
            ? new GnssStatus.Callback() {
                @Override
                public void onStarted() {
                    _receiverListener.onGpsStatusChanged(true);
                }

                @Override
                public void onStopped() {
                    _receiverListener.onGpsStatusChanged(false);
                }

                @Override
                public void onSatelliteStatusChanged(GnssStatus status) {
                    // Counts the satellites the status marks as usedInFix and replaces the
                    // previous count rather than adding to it.
                    int satellitesInFix = 0;
                    for (int i = 0; i < status.getSatelliteCount(); i++) {
                        if (status.usedInFix(i)) {
                            satellitesInFix++;
                        }
                    }
                    _satellitesInFix = satellitesInFix;
                }
            }
            : null;

    /**
     * Parses NMEA sentences and hands each resulting coordinate back to onCoordinateParsed.
     */
    private NmeaCache _nmeaCache;

    private IPropertiesProvider _properties;
    private ExtendedFiltration _filtration;

    /**
     * Properties, filtration and managers stay null until setProperties is called.
     */
    Receiver(IReceiverListener listener) {
        _receiverListener = listener;
        _nmeaCache = new NmeaCache(this);
    }

    /**
     * Creating a new ExtendedFiltration replaces any earlier one, seeded with the keeper's last
     * stored coordinate when a keeper exists.
     */
    void setProperties(IPropertiesProvider properties) {
        _properties = properties;

        final android.content.Context context = _properties.getContext();
        final ICoordinateKeeper keeper = _properties.getCoordinateKeeper();
        final Coordinate lastCoordinate = (keeper != null) ? keeper.getLastCoordinate() : null;
        _filtration = new ExtendedFiltration(
                _properties.isRawEnabled(), _properties.getCoordinateSources(),
                _properties.getNmeaSatelliteTypes(),
                _properties.isBlockMocking(), lastCoordinate, _properties.getAccuracy(),
                _properties.isUsingFeatureSectors(), _properties.isExperimental(),
                Utils.createFiltrationHelper(context));

        _locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        _sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        _accelerometer = _sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    /**
     * Calling stop first removes earlier registrations and cancels the old timer, so repeated
     * start calls do not register twice.
     */
    void start() {
        // Reset the GPS
        stop();

        // Restarting the clock makes the timer's gap checks count from this start rather than from
        // a coordinate of a previous run.
        _lastCoordinateTime = System.currentTimeMillis();
        _satellitesInFix = 0;
        _isConfirmingVisit = false;

        // Must be set before startProviders, because the posted runnable registers nothing unless
        // this flag is true.
        _isStarted = true;

        startProviders();

        // The Timer runs on its own thread; the task only posts work to the main looper.
        _timer = new Timer();
        _timer.schedule(new GPSTimerTask(),
                PERIOD_TIMER,
                PERIOD_TIMER);
    }

    /**
     * Unregisters every kind of listener whether or not it was registered, then clears the flag
     * the pending startProviders runnable checks.
     */
    void stop() {
        _sensorManager.unregisterListener(this);
        _locationManager.removeUpdates(this);
        _locationManager.removeNmeaListener(this);
        if (_gnssStatusCallback != null) {
            _locationManager.unregisterGnssStatusCallback(_gnssStatusCallback);
        } else {
            _locationManager.removeGpsStatusListener(this);
        }

        _isStarted = false;

        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
    }

    boolean isStarted() {
        return _isStarted;
    }

    /**
     * Entering confirming-visit mode resets some filters; leaving it resets nothing.
     */
    void setConfirmingVisit(boolean isConfirmingVisit){
        _isConfirmingVisit = isConfirmingVisit;
        if (_isConfirmingVisit) {
            _filtration.resetUnusedInConfirmingVisitFilters();
        }
    }

    /**
     * Synchronized so coordinates from providers and from the NMEA cache, and accelerations, are
     * processed one at a time on the same lock.
     */
    private synchronized void processNextCoordinate(Coordinate c) {
        LoggerGPS.info(TAG, "Received coordinate: %s", c);

        // Set before filtering, so a coordinate the filter rejects still counts as received for
        // the timer's gap checks.
        _lastCoordinateTime = System.currentTimeMillis();

        if (_properties.isRawEnabled()) {
            // save to file coordinate before filtration
            final ICoordinateKeeper keeper = _properties.getCoordinateKeeper();
            if (keeper != null) {
                keeper.writeRawCoordinate(c);
            }
        }

        if (_receiverListener != null) {
            _receiverListener.onRawCoordinateReceived(c);
        }

        if (_filtration != null) {
            // The filter returns null to reject the coordinate.
            final CoreCoordinate fc = _filtration.filter(c, _isConfirmingVisit);

            if (fc != null) {
                // Copying first leaves the object already given to the keeper and to
                // onRawCoordinateReceived unchanged by the filtered values.
                c = new Coordinate(c);
                c.set(fc);

            } else {
                // coordinate was filtered :(
                c = null;
            }
        }

        LoggerGPS.info(TAG, "Filtered coordinate: %s", c);

        if (_receiverListener != null) {
            // Receives null for a rejected coordinate, the same value the timer sends when
            // coordinates stop.
            _receiverListener.onCoordinateReceived(c);
        }
    }

    /**
     * Saves the raw reading when raw mode is on, then passes it to the filtration.
     */
    private synchronized void processNextAcceleration(Acceleration a) {
        if (_properties != null && _properties.isRawEnabled()) {
            // save to file acceleration before filtration
            final ICoordinateKeeper keeper = _properties.getCoordinateKeeper();
            if (keeper != null) {
                keeper.writeRawAcceleration(a);
            }
        }

        _filtration.updateAcceleration(a);
    }

    /**
     * Registration is posted with zero delay to the main looper; the runnable first removes
     * location and NMEA listeners, so a repeated run does not add them twice.
     */
    private void startProviders() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                _locationManager.removeUpdates(Receiver.this);
                _locationManager.removeNmeaListener(Receiver.this);

                // can be null if start receiver while it is stopping
                if (_properties != null && _isStarted) {

                    // Raw mode ignores the configured sources and registers GPS, network and NMEA.
                    if (_properties.isRawEnabled()) {
                        LoggerGPS.info(TAG, "Start receiving coordinates from all providers");

                        addProvider(LocationManager.GPS_PROVIDER);
                        addProvider(LocationManager.NETWORK_PROVIDER);

                        _locationManager.addNmeaListener(Receiver.this);

                    } else {

                        // Otherwise each configured source maps to one registration; a null set
                        // registers no coordinate source, though status and accelerometer
                        // listeners are still added below.
                        final EnumSet<IPropertiesProvider.CoordinateSource> sources = _properties.getCoordinateSources();
                        LoggerGPS.info(TAG, "Start receiving coordinates from providers: %s",
                                (sources != null) ? sources.toString() : "none");

                        if (sources != null) {
                            if (sources.contains(IPropertiesProvider.CoordinateSource.LOCATION)) {
                                addProvider(LocationManager.GPS_PROVIDER);
                            }
                            if (sources.contains(IPropertiesProvider.CoordinateSource.NETWORK)) {
                                addProvider(LocationManager.NETWORK_PROVIDER);
                            }
                            if (sources.contains(IPropertiesProvider.CoordinateSource.NMEA)) {
                                _locationManager.addNmeaListener(Receiver.this);
                            }
                        }
                    }
                    if (_gnssStatusCallback != null) {
                        _locationManager.registerGnssStatusCallback(_gnssStatusCallback);
                    } else {
                        _locationManager.addGpsStatusListener(Receiver.this);
                    }
                    _sensorManager.registerListener(Receiver.this, _accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
                }
            }
        }, 0);
    }

    /**
     * requestLocationUpdates throws IllegalArgumentException for a provider the device lacks; that
     * provider is logged and skipped.
     */
    private void addProvider(String provider) {
        try {
            _locationManager.requestLocationUpdates(provider, 0L, MIN_DISTANCE, this);
        } catch (IllegalArgumentException ex) {
            LoggerGPS.info(TAG, "Location provider \"%s\" does not exists", provider);
        }
    }

    @Override
    public void onNmeaReceived(long l, String s) {
        // The timestamp passed by the platform is ignored; the wall clock is used instead, as for
        // locations.
        _nmeaCache.parse(System.currentTimeMillis(), s);
    }

    @Override
    public void onLocationChanged(Location l) {
        final Coordinate c = new Coordinate(l, System.currentTimeMillis());

        if (c.isGPS()) {
            // if NMEA info wasn't received
            if (c.getSatellites() == 0) {
                c.setSatellites(_satellitesInFix);
            }
        }

        // Below API 23 the global mock-location setting decides, so every coordinate is marked
        // mocked while it is on; from 23 the flag of each Location is used. A null context leaves
        // the flag untouched.
        if (Build.VERSION.SDK_INT < 23) {
            final android.content.Context context = _properties.getContext();
            if (context != null) {
                // Treat the coordinate as mocked when mock locations are allowed in the settings.
                final int allowMocks = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0);
                c.setMocked(allowMocks != 0);
            }
        } else {
            c.setMocked(l.isFromMockProvider());
        }

        processNextCoordinate(c);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onGpsStatusChanged(int event) {
        switch (event) {
            case GpsStatus.GPS_EVENT_STARTED:
                _receiverListener.onGpsStatusChanged(true);
                break;

            case GpsStatus.GPS_EVENT_STOPPED:
                _receiverListener.onGpsStatusChanged(false);
                break;

            case GpsStatus.GPS_EVENT_SATELLITE_STATUS: {
                int satellitesInFix = 0;
                // getGpsStatus(null) returns a new status object holding the current satellites.
                for (GpsSatellite sat : _locationManager.getGpsStatus(null).getSatellites()) {
                    if (sat.usedInFix()) {
                        satellitesInFix++;
                    }
                }
                _satellitesInFix = satellitesInFix;
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onCoordinateParsed(Coordinate coordinate) {
        // Coordinates parsed from NMEA go through the same pipeline as provider locations.
        processNextCoordinate(coordinate);
    }

    /**
     * Each tick raises onTimerCall, then applies two throttled checks against the time of the last
     * coordinate.
     */
    private class GPSTimerTask extends TimerTask {
        private Handler _handler = new Handler(Looper.getMainLooper());
        private long _previousNoCoordinateTime;
        private long _previousRestartTime;

        @Override
        public void run() {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    final long now = System.currentTimeMillis();

                    if (Receiver.this._receiverListener != null) {
                        Receiver.this._receiverListener.onTimerCall();
                    }

                    // check GPS signal
                    boolean signal = false;
                    // Example: last coordinate at 0 s, ticks at about 15, 30 and 45 s; at 15 s the
                    // gap reaches 15000 and the previous report is at 0, so null is sent; at 30 s
                    // the gap holds and 15 s have passed since that report, so null is sent again
                    // on each tick.
                    if (now - Receiver.this._lastCoordinateTime >= Receiver.PERIOD_NO_COORDINATES
                            && checkTime(now, _previousNoCoordinateTime, Receiver.PERIOD_NO_COORDINATES)) {
                        _previousNoCoordinateTime = now;
                        signal = true;
                    }

                    if (signal && Receiver.this._receiverListener != null) {
                        Receiver.this._receiverListener.onCoordinateReceived(null);
                    }

                    // check restart time
                    boolean restart = false;
                    // Example: with no coordinates for 15 minutes a restart is requested, and the
                    // next request needs another 15 minutes.
                    if (now - Receiver.this._lastCoordinateTime >= Receiver.PERIOD_RESTART
                            && checkTime(now, _previousRestartTime, Receiver.PERIOD_RESTART)) {
                        restart = true;
                        _previousRestartTime = now;
                    }

                    if (restart && Receiver.this._receiverListener != null) {
                        Receiver.this._receiverListener.onRestartRequired();
                    }
                }
            });
        }

        /**
         * Also true when the clock moved backwards, so a wall-clock change cannot block reports;
         * with a previous time of 0 the first check always passes.
         */
        private boolean checkTime(long currentTime, long prevTime, long interval) {
            return ((currentTime - prevTime) >= interval) || currentTime < prevTime;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0], values[1] and values[2] are the accelerometer's x, y and z axes.
        processNextAcceleration(
                new Acceleration(System.currentTimeMillis(), event.values[0], event.values[1], event.values[2]));
    }

    @Override
    public void onAccuracyChanged(Sensor s, int v) {}
}
