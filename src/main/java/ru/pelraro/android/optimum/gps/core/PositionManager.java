package ru.pelraro.android.optimum.gps.core;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import ru.pelraro.android.optimum.gps.log.LoggerGPS;
import ru.pelraro.android.optimum.gps.saver.CoordinateSaverListener;

/**
 * Controller class.
 * Public access point (main-thread controller).
 *
 */
public class PositionManager implements IReceiverListener {
    
    /**
     * This listener will get updates every time when a new {@code Coordinate} received.
     *
     */
    public interface ICoordinateListener {
        
        /**
         * This method calls every time when a new {@code Coordinate} received.
         * @param coord
         * @return If {@code true} then {@code PositionManager} will not transfer this listener. 
         */
        public abstract boolean onUpdate(Coordinate coord);
        
        /**
         * This method calls when listener timeout is over.
         */
        public abstract void onTimeout();
    }
    
    /**
     * This listener will get updates when status GPS, Network, Wifi or MobileData changed
     */
    public interface IStatusListener {
        
        /**
         * This method calls when status GPS change
         * @param status
         */
        public abstract void onGpsUpdate(boolean status);
        
        /**
         * This method calls when status Network change
         * @param status
         */
        public abstract void onNetworkUpdate(boolean status);
        
        /**
         * This method calls when status MobileData change
         * @param status
         */
        public abstract void onMobileDataUpdate(boolean status);
        
        /**
         * This method calls when status Wifi change
         * @param status
         */
        public abstract void onWifiUpdate(boolean status);
        
        /**
         * This method calls when status AirplaneMode change
         * @param status
         */
        public abstract void onAirplaneModeUpdate(boolean status);
        
        /**
         * This method calls when the GPS engine is started or stopped
         * @param status
         */
        public abstract void onGPSStatusUpdate(boolean status);
    }
    
    private static final String TAG = PositionManager.class.getSimpleName();
    
    /**
     * Milliseconds a fix counts as recent for getLastCoordinate.
     */
    private static final long RECENT_PERIOD = 15000; 
    
    private IPropertiesProvider _properties;
    private HashMap<ICoordinateListener, WrapperAbstractListener> _listeners = new HashMap<ICoordinateListener, WrapperAbstractListener>();
    private ArrayList<ICoordinateListener> _permanentListeners = new ArrayList<ICoordinateListener>();
    private List<IStatusListener> _statusListeners = new ArrayList<IStatusListener>();
    private Coordinate _recent;
    private Coordinate _recentInPeriod;
    private Coordinate _recentNotNull;
    
    private List<ICoordinateListener> _checkVisitListeners = new LinkedList<ICoordinateListener>();
    
    private CacheResults _cacheResults =  CacheResults.getInstance();
    private Receiver _receiver = new Receiver(this);

    public IPropertiesProvider getProperties() {
        return _properties;
    }

    public PositionManager(IPropertiesProvider properties) {
        setProperties(properties);
    }

    public void setProperties(IPropertiesProvider properties) {
        this._properties = properties;
        if (this._properties != null) {
            if (this._properties.isLoggingEnabled()) {
                // Logging setup is reapplied on every call, so a null keeper or disabled logging
                // switches it off.
                LoggerGPS.initLogKeeper(this._properties.getCoordinateKeeper());
            } else {
                LoggerGPS.initLogKeeper(null);
            }
                
            if (_properties != null && _properties.getCoordinateKeeper() != null) {
                // Seeds the last coordinates from the keeper so they are available before any new
                // fix arrives.
                _recent = _properties.getCoordinateKeeper().getLastCoordinate();
                _recentNotNull = _recent;
            }
            
            // Requires non-null properties with a context; the receiver reads system services from
            // it.
            _receiver.setProperties(this._properties);
        }
    }

    /**For auto kill and start position manager*/
    public void addPermanentListener(ICoordinateListener listener) {
        _permanentListeners.add(listener);
    }
    
    public void start() {
        LoggerGPS.info(TAG, "Start position manager");
        
        // Restarting clears all one-off listeners and cached results; only permanent listeners and
        // the saver are re-added.
        _receiver.start();
        _listeners.clear();
        _cacheResults.clear();
        _checkVisitListeners.clear();
        for (ICoordinateListener listener : _permanentListeners)
            addListener(listener);
        
        // The saver is registered with the save period as its timeout argument.
        if (_properties != null && _properties.getCoordinateKeeper() != null)
            addListener(new CoordinateSaverListener(_properties
                    .getCoordinateKeeper()), _properties.getCoordinateSavePeriod());
    }
    
    public void kill() {
        LoggerGPS.info(TAG, "Stop position manager");
        
        _receiver.stop();
        
        _recent = null;
        _recentNotNull = null;
        _recentInPeriod = null;
    }

    public void startIfStopped() {
        if (!isStarted())
            start();
    }
    
    public boolean isStarted() {
        return _receiver.isStarted();
    }
    
    /**
     * Registers listener for updates received locations.
     *
     * @param listener
     */
    public void addListener(ICoordinateListener listener) {
        addListener(listener, 0, 0, false);
    }
    
    /**
     * Registers listener for updates received locations with period.
     *
     * @param listener
     */
    public void addListener(ICoordinateListener listener, long period) {
        addListener(listener, period, 0, false);
    }
    
    /**
     * Registers listener for updates received locations with timer.
     *
     * @param listener
     */
    public void addListener(ICoordinateListener listener, long timeout, long time, boolean isCheckVisit) {
        // Adding any listener starts the receiver if it was stopped.
        startIfStopped();
        
        // A listener already registered keeps its original settings; repeated calls are ignored.
        if (!_listeners.containsKey(listener)) {
            if (isCheckVisit) {
                _checkVisitListeners.add(listener);
                _receiver.setCheckVisit(true);
            }
            WrapperUpdateListener listenerWrapper = new WrapperUpdateListener(listener, timeout, time);
            _listeners.put(listener, listenerWrapper);
        }
    }
    
    /**
     * Deletes the listener.
     *
     * @param listener
     */
    public void removeListener(ICoordinateListener listener) {
        _listeners.remove(listener);
        
        if (_checkVisitListeners.contains(listener)) {
            _checkVisitListeners.remove(listener);
            
            if (_checkVisitListeners.isEmpty())
                _receiver.setCheckVisit(false);
        }
    }
    
    /**
     * Registers listener for request coordinate.
     * Work as UUID call subscribe
     * @param uuid
     * @param listener
     */
    public void addRequestListener(UUID uuid, ICoordinateListener listener, long timeout, long time, boolean isCheckVisit) {
        startIfStopped();
        
        // Unlike addListener, this adds to the check-visit list even if the listener is already
        // present, so duplicates are possible.
        if (isCheckVisit) {
            _checkVisitListeners.add(listener);
            _receiver.setCheckVisit(true);
        }
        
        // Drops any earlier subscription for the same UUID before registering the new wrapper.
        removeRequestListenerFromCache(uuid);
        WrapperRequestListener listenerWrapper = new WrapperRequestListener(uuid, listener, timeout, time);
        _listeners.put(listener, listenerWrapper);
    }
    
    /**
     * Changes the listener for UUID.
     *
     * @param listener
     */
    public void changeRequestListener(UUID uuid, ICoordinateListener listener) {
        // Locked so a result cannot be stored for the UUID between reading it and switching its
        // listener.
        synchronized (_cacheResults) {
            CacheResults.Result result = _cacheResults.getResultFor(uuid);
            // When a result exists but has not timed out, it is delivered and the listener still
            // stays subscribed; only an expired result ends the subscription.
            if (result == null || listener == null || !sendResult(listener, result)) {
                startIfStopped();
                _cacheResults.changeListenerFor(uuid, listener);
            } else {
                removeRequestListenerFromCache(uuid);
            }
        }
    }
    
    /**
     * Work as unsubscribe
     *
     * @param uuid
     */
    public void removeRequestListenerFromCache(UUID uuid) {
        _cacheResults.removeListener(uuid);
    }
    
    private boolean sendResult(ICoordinateListener listener, CacheResults.Result result) {
        boolean isExpire = false;
        
        // A timed-out result with a coordinate is still delivered as an update rather than as a
        // timeout.
        if (result.isTimeout()) {
            if (result.getCoordinate() != null)
                listener.onUpdate(result.getCoordinate());
            else
                listener.onTimeout();
            isExpire = true;
        } else {
            listener.onUpdate(result.getCoordinate());
        }
        
        return isExpire;
    }

    /**
     * Return the last fix received within the recent period.
     * @return Last fix or <b>null</b>, if recently no coordinates received.
     */
    public Coordinate getLastCoordinate() {
        return _recentInPeriod;
    }

    /**
     * Return the last NOT NULL fix.
     * @return Last not null fix.
     */
    public Coordinate getLastNotNullCoordinate() {
        return _recentNotNull;
    }

    /**
     * Receiver provides not null coordinates when they are received,
     * or null coordinate, if no updates were received for 15 seconds.
     */
    @Override
    public void onReceiveCoordinate(Coordinate coord) {
        // A null coordinate means no fix for a period; it clears only the in-period value, and
        // only once it is older than RECENT_PERIOD.
        _recent = coord;
        if (coord != null) {
            _recentNotNull = coord;
            _recentInPeriod = coord;
        }
        
        long now = System.currentTimeMillis();
        if (_recentInPeriod != null &&
           (now - _recentInPeriod.getTimeMills()) > RECENT_PERIOD) 
            _recentInPeriod = null;
        
        // Iterates a copy because listeners are removed during the loop.
        HashMap<ICoordinateListener, WrapperAbstractListener> copyListeners = 
                (HashMap<ICoordinateListener, WrapperAbstractListener>) _listeners.clone();
        
        // Stays true only if every remaining listener is permanent or finished, in which case the
        // manager shuts itself down.
        boolean isSuiсide = true;
        for (Map.Entry<ICoordinateListener, WrapperAbstractListener> entry : copyListeners.entrySet()) {
            
            WrapperAbstractListener listener = entry.getValue();
            boolean isFinish = listener.onCoordinateReceive(coord);
            if (isFinish) {
                removeListener(entry.getKey());
            } else if (!_permanentListeners.contains(listener.getListener())) {
                isSuiсide = false;
            }
        }
        
        if (isSuiсide) {
            LoggerGPS.info(TAG, "PositionManager haven't any listeners, so it will be killed.");
            // Remaining listeners, permanent ones included, are told about the timeout before
            // shutdown.
            for (Map.Entry<ICoordinateListener, WrapperAbstractListener> entry : _listeners.entrySet() ) {
                WrapperAbstractListener listener = entry.getValue();
                listener.getListener().onTimeout();
            }
            // Kill runs here, on the callback's thread, so a listener added after this callback
            // starts the receiver again instead of being stopped by a later kill.
            kill();
        }
    }

    private void suiсideInThread() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                kill();
            }
        };
        thread.start();
    }

    public boolean isGpsEnabled() {
        return isGpsEnabled(_properties.getContext());
    }
    
    public void addStatusListener(IStatusListener listener) {
        _statusListeners.add(listener);
    }
    
    public void removeStatusListener(IStatusListener listener) {
        _statusListeners.remove(listener);
    }

    @Override
    public void onGpsStatusChanged(boolean status) {
        // Copy lets listeners add or remove themselves while being notified.
        IStatusListener[] statusListeners =
                _statusListeners.toArray(new IStatusListener[_statusListeners.size()]);
        
        for (IStatusListener listener : statusListeners) {
            listener.onGPSStatusUpdate(status);
        }
    }

    @Override
    public void onTimerCall() {
        Context context = _properties.getContext();
        
        boolean airplaneStatus = isAirplaneModeOn(context);
        boolean gpsStatus = isGpsEnabled(context);
        boolean networkStatus = isNetworkEnabled(context);
        boolean mobileDataStatus = isMobileDataEnabled(context);
        boolean wifiStatus = isWifiEnabled(context);
        
        IStatusListener[] statusListeners =
                _statusListeners.toArray(new IStatusListener[_statusListeners.size()]);
        
        for (IStatusListener listener : statusListeners) {
            listener.onAirplaneModeUpdate(airplaneStatus);
            listener.onGpsUpdate(gpsStatus);
            listener.onNetworkUpdate(networkStatus);
            listener.onMobileDataUpdate(mobileDataStatus);
            listener.onWifiUpdate(wifiStatus);
        }
    }
    
    // --------------------------------------------------------
    //      Static functions
    // --------------------------------------------------------
    
    public static boolean isGpsEnabled(Context context) {
        return ((LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
    
    public static boolean isNetworkEnabled(Context context) {
        return ((LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
    
    public static boolean isMobileDataEnabled(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean mobileDataEnabled = false; // Assume disabled
        try {
            // getMobileDataEnabled is not public API and is reached by reflection; any failure
            // reports mobile data as disabled.
            Method getMobileDataEnabledMethod = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            getMobileDataEnabledMethod.setAccessible(true);
                mobileDataEnabled = (Boolean)getMobileDataEnabledMethod.invoke(cm);
        } catch (Exception e) {
            LoggerGPS.error(TAG, "Problems during accessing private API");
        }
        return mobileDataEnabled;
    }
    
    public static boolean isWifiEnabled(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wm.isWifiEnabled();
    }
    
    public static boolean isAirplaneModeOn(Context context) {
        boolean on;
        // Before API 17 the airplane mode flag lives in Settings.System, later in Settings.Global.
        if (Build.VERSION.SDK_INT < 17) {
            on = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        } else {
            on = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }
        return on;
    }

    public static boolean isMockSettingsON(Context context) {
        // Reads the legacy secure setting by name; a missing value counts as off.
        return Settings.Secure.getInt(context.getContentResolver(), "mock_location", 0) != 0;
    }
}
