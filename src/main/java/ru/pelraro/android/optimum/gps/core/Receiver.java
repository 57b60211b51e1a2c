/*
 * Gathers positions from the GPS and network providers, from NMEA sentences through NmeaCache, and
 * from accelerometer readings fed into Filtration. Every position goes through
 * processNextCoordinate, which optionally writes it raw, filters it and hands the result to the
 * receiver listener. A timer runs every PERIOD: it asks the listener to refresh device status and
 * sends a null coordinate when nothing was delivered within the last PERIOD. setProperties must be
 * called before start or stop, because both use the system managers it obtains. start always stops
 * first and then registers providers asynchronously on the main looper.
 */
package ru.pelraro.android.optimum.gps.core;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.EnumSet;
import java.util.Timer;
import java.util.TimerTask;

import ru.pelraro.android.optimum.gps.core.filters.Filtration;
import ru.pelraro.android.optimum.gps.log.LoggerGPS;
import ru.pelraro.android.optimum.gps.saver.ICoordinateKeeper;

/**
 * Receives location updates from GPS, network and NMEA sources,
 * wraps them in the {@code Coordinate}, filters and transfers to upper levels.
 *
 */
public class Receiver implements LocationListener, GpsStatus.NmeaListener, NmeaCache.INmeaCacheListener,
        SensorEventListener, GpsStatus.Listener {
    
    /**
     * PERIOD serves as the timer's first delay, its interval and the staleness limit after which a
     * null coordinate is sent.
     */
    private static final long PERIOD = 15000;
    
    /**
     * Used with a minimum time of 0, so updates arrive on every change.
     */
    private static final float MIN_DISTANCE = 0.0F;
    
    private static final String TAG = "GPS";
    
    /**
     * Filled from satellite status events and used for GPS fixes that report no satellite count.
     */
    private int _satellitesInFix;
    private NmeaCache _nmeaCache;
    private Filtration _filtration;
    private IReceiverListener _receiverListener;
    private IPropertiesProvider _properties;
    private boolean _isStarted = false;
    
    private LocationManager _locationManager;
    private SensorManager _sensorManager;
    private Sensor _accelerometer;
    private Timer _timer;
    private Handler _mainHandler;
    private Runnable _startTask;
    /**
     * Guards _lastCoordinateTime, which the delivery thread and the timer thread both use. Because
     * delivery also happens under this lock, a null from the timer cannot interleave with a real
     * coordinate.
     */
    private final Object _lastCoordinateMutex = new Object();
    private long _lastCoordinateTime;
    
    private boolean _checkVisit = false;
    
    public Receiver(IReceiverListener receiverListener) {
        _receiverListener = receiverListener;
        this._filtration = new Filtration();
        // The cache reports finished coordinates back through onCoordinateParsed.
        _nmeaCache = new NmeaCache(this);
    }
    
    public void setProperties(IPropertiesProvider properties) {
        _properties = properties;
        _filtration.init(_properties);
        
        // Obtains the managers that start and stop rely on.
        Context context = properties.getContext();
        _locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        _sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        _accelerometer = _sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }
    
    /**
     * Starts listening for updates and initializes the providers
     * selected by the properties.
     */
    public void start() {       
        // Stopping first removes listeners, any queued start task and the old timer, so repeated
        // starts never register twice.
        stop();
        
        // Visit checking is turned off on every start, so callers that need it enable it again
        // afterwards.
        _checkVisit = false;
        
        startProviders();
        
        // for timeout
        _isStarted = true;
        _timer = new Timer();
        // The first check runs PERIOD after start and then repeats every PERIOD.
        _timer.schedule(new GPSTypeTimerTask(), PERIOD, PERIOD);
    }

    public void stop() {
        // Cancels a start task still queued on the main looper, so providers are not registered
        // after stop.
        if (_mainHandler != null && _startTask != null) {
            _mainHandler.removeCallbacks(_startTask);
            _startTask = null;
        }
        _sensorManager.unregisterListener(this);
        _locationManager.removeUpdates(this);
        _locationManager.removeNmeaListener(this);
        _locationManager.removeGpsStatusListener(this);
        
        _isStarted = false;
        
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
    }

    /**
     * Shares the object lock with processNextCoordinate, so the flag never changes while a
     * coordinate is being filtered. Turning it on resets the filters used for visit checking.
     */
    public synchronized void setCheckVisit(boolean _checkVisit) {
        this._checkVisit = _checkVisit;
        if (this._checkVisit)
            _filtration.resetUnsuedInCheckVisitFilters();
    }

    /**
     * Writes the raw coordinate if enabled,
     * sends it to the filtering
     * and passes the result to the listener.
     *
     */
    private synchronized void processNextCoordinate(Coordinate coordinate) {
        // The raw coordinate is written before filtering changes anything.
        if (_properties != null && _properties.isRawEnabled()) {
            ICoordinateKeeper keeper = _properties.getCoordinateKeeper();
            if (keeper != null) {
                keeper.writeRawCoordinate(coordinate);
            }
        }
            
        LoggerGPS.info (TAG, "Received coordinate: %s",coordinate);

        Coordinate fix = _filtration.filter(coordinate, _checkVisit);
        
        LoggerGPS.info (TAG, "Coordinate after filtration: %s", fix);

        // The time is recorded for every processed coordinate, whatever the filter returns. This
        // time is what stops the timer from sending a null.
        synchronized (_lastCoordinateMutex) {
            _lastCoordinateTime = System.currentTimeMillis();
            if (_receiverListener != null)
                _receiverListener.onReceiveCoordinate(fix);
        }
    }
    
    /**
     * Writes the raw acceleration if enabled and passes it to the filtration
     *
     */
    private synchronized void processNextAcceleration(Acceleration acceleration) {
        // Raw acceleration is written first; the filtration then keeps it for later coordinate
        // filtering.
        if (_properties != null && _properties.isRawEnabled()) {
            ICoordinateKeeper keeper = _properties.getCoordinateKeeper();
            if (keeper != null)
                keeper.writeRawAcceleration(acceleration);
        }
        _filtration.updateAcceleration(acceleration);
    }
    
    /**
     * Registers the providers asynchronously on the main looper.
     */
    private void startProviders() {
        // Registration runs on the main thread, whose looper then delivers the location and NMEA
        // callbacks.
        _mainHandler = new Handler(Looper.getMainLooper());

        _startTask = new Runnable() {
            @Override
            public void run() { 
                // Removing first keeps a repeated run from adding the same listener twice.
                _locationManager.removeUpdates(Receiver.this);
                _locationManager.removeNmeaListener(Receiver.this);

                if (_properties != null) {
                    // Raw mode ignores the configured source set and registers every source.
                    if (_properties.isRawEnabled()) {
                        LoggerGPS.info(TAG, "Start receiving coordinates from all providers");

                        addProvider(LocationManager.GPS_PROVIDER);
                        addProvider(LocationManager.NETWORK_PROVIDER);
                        _locationManager.addNmeaListener(Receiver.this);
                    }
                    else { // except raw mode
                        EnumSet<IPropertiesProvider.CooridnateSource> sources = _properties.getCoordinateSources();
                        LoggerGPS.info(TAG, "Start receiving coordinates from providers: %s", 
                                sources != null ? sources.toString() : "none");
                        
                        if (sources != null) {
                            if (sources.contains(IPropertiesProvider.CooridnateSource.LOCATION)) addProvider(LocationManager.GPS_PROVIDER);
                            if (sources.contains(IPropertiesProvider.CooridnateSource.NETWORK))  addProvider(LocationManager.NETWORK_PROVIDER);
                            if (sources.contains(IPropertiesProvider.CooridnateSource.NMEA))     _locationManager.addNmeaListener(Receiver.this);
                        }
                    }
                    
                    // The GPS status listener and the accelerometer are registered in both modes,
                    // but only when properties exist.
                    _locationManager.addGpsStatusListener(Receiver.this);
                    _sensorManager.registerListener(Receiver.this, _accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
                }
            }
        };
        // A delay of 0 still queues the task, so start returns at once and stop can cancel the
        // task with removeCallbacks.
        _mainHandler.postDelayed(_startTask, 0);
    }
    
    private void addProvider(String providerId) {
        try {
            // The platform throws IllegalArgumentException for an unknown provider; that case is
            // logged and skipped.
            _locationManager.requestLocationUpdates(providerId, 0, MIN_DISTANCE, this);
        } catch (IllegalArgumentException iae) {
            LoggerGPS.info(TAG, "Location provider \"%s\" does not exists", providerId);
        }
    }
    
    @Override
    public void onNmeaReceived(long timestamp, String nmeaString) {
        // The NMEA timestamp is ignored and the wall-clock arrival time is used instead.
        _nmeaCache.parse(System.currentTimeMillis(), nmeaString);
    }
    
    @Override
    public void onLocationChanged(Location location) {
        Coordinate fix = new Coordinate(location);
        
        // GPS fixes without a satellite count take the latest count of satellites used in a fix.
        if (fix.isGPS() && fix.getSatellites() == 0)
            fix.setSatellites(_satellitesInFix);
        
        processNextCoordinate(fix);
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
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
        case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
            // Counts only satellites used in the fix. For example, with 8 visible and 5 used, the
            // stored value is 5.
            GpsStatus status = _locationManager.getGpsStatus(null);
            Iterable<GpsSatellite> satellites = status.getSatellites();
            int inFix = 0;
            for (GpsSatellite sat : satellites) {
                if (sat.usedInFix()) 
                    inFix++;
            }
            _satellitesInFix = inFix;
            break;
        }
    }

    @Override
    public void onCoordinateParsed(Coordinate coord) {
        processNextCoordinate(coord);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each reading carries x, y and z acceleration and is stamped with the arrival time.
        Acceleration acc = new Acceleration(System.currentTimeMillis(), event.values[0], event.values[1], event.values[2]);
        processNextAcceleration(acc);
    }
    
    @Override
    public void onAccuracyChanged(Sensor event, int accuracy) { }
    
    public boolean isStarted() {
        return _isStarted;
    }
    
    private class GPSTypeTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the timer thread each period. Because _lastCoordinateTime starts at 0, the
            // first tick after a start with no coordinate yet sends null. A coordinate exactly
            // PERIOD old is not stale, so the null comes one tick later.
            _receiverListener.onTimerCall();
            synchronized (_lastCoordinateMutex) {
                long current = System.currentTimeMillis();
                if ((current - _lastCoordinateTime) > PERIOD) {
                    if (_receiverListener != null)
                        _receiverListener.onReceiveCoordinate(null);
                }
            }
        }
    }
}
