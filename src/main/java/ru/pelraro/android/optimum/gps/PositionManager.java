/*
 * Turns coordinates from a Receiver into callbacks for several kinds of listeners and tracks
 * recent positions. Each coordinate reaches onCoordinateReceived, which updates the recent fields
 * and lets every wrapper in _listeners decide whether its listener is done. Once no non-permanent
 * listener stays registered, the remaining ones get onTimeout and the receiver is stopped. start
 * clears all listener collections and re-adds the permanent ones and a saver listener, while
 * restart snapshots and restores registrations around it. The static helpers read device settings,
 * which onTimerCall pushes to status listeners.
 */
package ru.pelraro.android.optimum.gps;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

import ru.pelraro.android.optimum.gps.core.log.LoggerGPSCore;
import ru.pelraro.android.optimum.gps.log.LoggerGPS;
import ru.pelraro.android.optimum.gps.log.LoggerKeeper;
import ru.pelraro.android.optimum.gps.saver.CoordinateSaverListener;
import ru.pelraro.android.optimum.gps.saver.ICoordinateKeeper;

public class PositionManager implements IReceiverListener
{
	private static final String TAG = "PositionManager";
	
	// time for recent coordinates
	private static final long RECENT_PERIOD = 15000;

	private IPropertiesProvider _properties;

	/**
	 * One wrapper per listener, holding its time and distance filters.
	 */
	private HashMap<ICoordinateListener , WrapperAbstractListener> _listeners = new HashMap<ICoordinateListener , WrapperAbstractListener>();
	/**
	 * Re-added by every start, and not counted as keeping the manager alive in
	 * onCoordinateReceived.
	 */
	private ArrayList<ICoordinateListener> _permanentListeners = new ArrayList<ICoordinateListener>();
	
	private ArrayList<IStatusListener> _statusListeners = new ArrayList<IStatusListener>();
	
	/**
	 * Listeners registered as repetitive; while any is here, the receiver's confirming-visit flag
	 * is set.
	 */
	private LinkedList<ICoordinateListener> _confirmingVisitListeners = new LinkedList<ICoordinateListener>();
	
	/**
	 * Last callback value, possibly null; _recentNotNull keeps the last non-null one and is also
	 * seeded from the keeper.
	 */
	private Coordinate _recent;
	private Coordinate _recentNotNull;
	/**
	 * Last non-null coordinate, cleared at a callback once it is older than RECENT_PERIOD.
	 */
	private Coordinate _recentInPeriod;

	private ArrayList<ICoordinateListener> _rawListeners = new ArrayList<ICoordinateListener>();

	private CacheResults _cacheResults = CacheResults.getInstance();

	/**
	 * Checks the availability of the GPS.
	 * 
	 * @return True if GPS is available, false otherwise.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isGpsEnabled(Context ctx)
	{
		LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	/**
	 * Checks the availability of the network
	 * 
	 * @return True if network is available, false otherwise.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isNetworkEnabled(Context ctx)
	{
		LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		
		return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Checks whether mobile data is enabled.
	 * 
	 * @return True if mobile data is enabled, false otherwise.
	 */
	public static boolean isMobileDataEnabled(Context ctx)
	{
		ConnectivityManager conManager = (ConnectivityManager) ctx.getSystemService(
				Context.CONNECTIVITY_SERVICE);

		boolean enabled = false;
		try
		{
			// getMobileDataEnabled is reached by reflection; any failure, such as the method being
			// absent, is logged and gives false.
			Method dataMtd = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
			dataMtd.setAccessible(true);

			enabled = (Boolean) dataMtd.invoke(conManager);
		}
		catch (Exception e)
		{
			LoggerGPS.error(TAG, "Problems during accessing private API");

		}

		return enabled;
	}

	/**
	 * 
	 * @return true if wifi is enable
	 */
	public static boolean isWifiEnabled(Context ctx)
	{
		
		WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
		
	}


	/**
	 * 
	 * @return true if airplane mode is enable
	 */
	public static boolean isAirplaneModeOn(Context ctx)
	{
		boolean result = true;

		// The setting lives in Settings.System below API 17 and in Settings.Global from 17 on; a
		// missing value reads as 0, giving false.
		if (Build.VERSION.SDK_INT < 17)
		{
			result = Settings.System.getInt(ctx.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 0) != 0;
		}
		else
		{
			result = Settings.Global.getInt(ctx.getContentResolver(),
					Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
		}

		return result;
	}
	
	/**
	 * Checks mocking location settings.
	 * 
	 * @return true if mock location options is on.
	 */
	public static boolean isMockSettingsON(Context ctx)
	{
		boolean isMockLocationOn = false;
		
		// Any nonzero ALLOW_MOCK_LOCATION counts as on; a missing value reads as 0.
		if (Settings.Secure.getInt(ctx.getContentResolver(), 
							Settings.Secure.ALLOW_MOCK_LOCATION, 0) == 0) {
			isMockLocationOn = false;
		} else {
			isMockLocationOn = true;
		}
		
		return isMockLocationOn;
	}

	/**
	 * Constructor.
	 */
	public PositionManager(IPropertiesProvider properties)
	{
		
		// Field initializers, including _receiver, run before this body, so setProperties can
		// configure the receiver here.
		setProperties(properties);
	}

	/**
	 * Set properties for the GPS functionality.
	 * 
	 * @param properties - IProperties.
	 */
	public void setProperties(IPropertiesProvider properties)
	{
		_properties = properties;

		// properties must not be null, since it is dereferenced here before the null check below.
		ICoordinateKeeper keeper = _properties.getCoordinateKeeper();

		// With logging on, both the GPS and core loggers send output under the name keeper to
		// LoggerKeeper, which is given the coordinate keeper; otherwise that named logger is
		// removed.
		if (_properties.isLoggingEnabled())
		{
			LoggerKeeper.setKeeper(keeper);
			LoggerGPS.setLogger("keeper", new LoggerGPS.ILogger()
			{
				@Override
				public void println(int priority, String tag, String format,
						Object[] args, Throwable tr)
				{
					LoggerKeeper.println(priority, tag, format, args, tr);
				}
			});

			LoggerGPSCore.setLogger("keeper", new LoggerGPSCore.ILogger()
			{
				@Override
				public void println(int priority, String tag, String format,
						Object[] args, Throwable tr)
				{
					LoggerKeeper.println(priority, tag, format, args, tr);
				}
			});
		}
		else
		{
			LoggerGPS.setLogger("keeper", null);
			LoggerGPSCore.setLogger("keeper", null);
		}

		if (_properties != null && keeper != null)
		{
			// Only _recent and _recentNotNull are seeded; _recentInPeriod waits for a received
			// coordinate.
			_recent = keeper.getLastCoordinate();
			_recentNotNull = _recent;
		}

		_receiver.setProperties(_properties);
	}

	/**
	 * @return properties {@link IPropertiesProvider} instance
	 */
	public IPropertiesProvider getProperties()
	{
		return _properties;
	}

	/**
	 * Start receiver and add all saved listeners.
	 */
	public void start()
	{
		LoggerGPS.info(TAG, "Start position manager");
		// The receiver starts first because addListener calls startIfStopped, which would call
		// start again if isStarted were still false.
		_receiver.start();
		
		// Every registration except the permanent list is dropped, so other listeners must be
		// registered again after each start.
		_listeners.clear();
		_cacheResults.clear();
		_confirmingVisitListeners.clear();
		_statusListeners.clear();
		_rawListeners.clear();

		
		for (ICoordinateListener listener : _permanentListeners) 
			addListener(listener);
		
		updateCoordinateSaverListener();
	}

	/**
	 * Stop receiver and forgot all information
	 */
	public void kill()
	{
		LoggerGPS.info(TAG, "Stop position manager");
		// Listeners stay registered; only the receiver and the recent coordinates are reset.
		_receiver.stop();

		_recent = null;
		_recentNotNull = null;
		_recentInPeriod = null;
	}

	public void restart()
	{
		// Snapshot before start clears everything; saver listeners are left out because start adds
		// a new one from the current properties.
		HashMap<ICoordinateListener , WrapperAbstractListener> tmpListeners 
			= (HashMap<ICoordinateListener , WrapperAbstractListener>)_listeners.clone();
		
		for (Iterator<ICoordinateListener> iterator = tmpListeners.keySet().iterator(); iterator.hasNext();) {
			ICoordinateListener listener = iterator.next();
			if (listener instanceof CoordinateSaverListener) 
				iterator.remove();
		}
		
		ArrayList<IStatusListener> tmpStatuslisteners = (ArrayList<IStatusListener>)_statusListeners.clone();
		ArrayList<ICoordinateListener> tmpRawListeners = (ArrayList<ICoordinateListener>)_rawListeners.clone();
		
		// _confirmingVisitListeners is not snapshotted, and start leaves it empty.
		kill();
	
		// Reapplying properties reloads logging, the keeper's last coordinate and the receiver's
		// settings.
		if (_properties != null) 
			setProperties(_properties);
		
		start();
		
		synchronized (this) 
		{
			// Restored entries join the permanent and saver listeners that start registered; for a
			// key in both, the snapshot's wrapper wins.
			_listeners.putAll(tmpListeners);
			_statusListeners.addAll(tmpStatuslisteners);
			_rawListeners.addAll(tmpRawListeners);
		}
	}
	
	public void updateCoordinateSaverListener() 
	{
		synchronized (this) {
			// Every earlier saver is removed, so only the one added below remains.
			for (Iterator<ICoordinateListener> iterator = _listeners.keySet().iterator(); iterator.hasNext();) {
				ICoordinateListener listener = iterator.next();
				if (listener instanceof CoordinateSaverListener) 
					iterator.remove();
			}
		}
		
		// A save period below 0 turns saving off; otherwise the saver gets that period as its
		// minimal time.
		if (_properties != null 
				&& _properties.getCoordinateKeeper() != null 
				&& _properties.getCoordinateSavePeriod() >= 0) 
		{
			addListener(new CoordinateSaverListener(_properties.getCoordinateKeeper()), _properties.getCoordinateSavePeriod());
		}
	}
	
	public void startIfStopped() 
	{
		if (isStarted() == false) {
			start();
		}
	}
	
	public boolean isStarted() 
	{
		return _receiver.isStarted();
	}
	
	public synchronized void addPermanentListener(ICoordinateListener listener) 
	{
		_permanentListeners.add(listener);
	}
	
	/**
	 * Add listener
	 * 
	 * @param listener to be registered
	 */
	public void addListener(ICoordinateListener listener)
	{
		addListener(listener, 0);
	}
	
	/**
	 * Add listener with specified minimal time
	 * @param listener to be registered
	 * @param time - time in milliseconds
	 */
	public void addListener(ICoordinateListener listener, long time)
	{
		addListener(listener, time, 0, false);
	}
	
	/**
	 * Add listener with specified minimal time and distance
	 * @param listener to be registered
	 * @param time - time in milliseconds
	 * @param distance - minimal distance from one accepted coordinate
	 */
	public synchronized void addListener(ICoordinateListener listener, long time, long distance, boolean repetitive)
	{
		startIfStopped();
		
		// An already registered listener keeps its first wrapper, and the new time, distance and
		// repetitive values are ignored.
		if (_listeners.containsKey(listener) == false) {

			if (repetitive) 
			{
				_confirmingVisitListeners.add(listener);
				_receiver.setConfirmingVisit(true);
			}
			WrapperUpdateListener wrapper = new WrapperUpdateListener(listener, time, distance);
			_listeners.put(listener, wrapper);
		}
	}


	/**
	 * Delete listener
	 * 
	 * @param listener to be removed
	 */
	public synchronized void removeListener(ICoordinateListener listener)
	{
		_listeners.remove(listener);
		
		if (_confirmingVisitListeners.contains(listener)) {
			// LinkedList.remove drops one occurrence, and the flag is cleared only once the list
			// is empty.
			_confirmingVisitListeners.remove(listener);
			
			if (_confirmingVisitListeners.isEmpty()) {
				_receiver.setConfirmingVisit(false);
			}
		}
	}

	/**
	 * Add listener for a coordinate request identified by uuid
	 * @param uuid - unique id for identify getting coordinate request
	 * @param listener - to be registered
	 * @param time - time in milliseconds
	 * @param distance - distance passed to the request wrapper
	 */
	public synchronized void addRequestListener(UUID uuid, ICoordinateListener listener, long time, long distance, 
			boolean repetitive)
	{
		startIfStopped();
		
		// There is no duplicate check, so a repetitive listener can be queued twice and an
		// existing wrapper for the same listener is replaced.
		if (repetitive) {
			_confirmingVisitListeners.add(listener);
			_receiver.setConfirmingVisit(true);
		}
		// delete uuid for correct work
		removeRequestListenerFromCache(uuid);
		WrapperRequestListener wrapper = new WrapperRequestListener(uuid, listener, time, distance);
		_listeners.put(listener, wrapper);
	}

	public synchronized void changeRequestListener(UUID uuid, ICoordinateListener listener) 
	{
		synchronized (_cacheResults) {
			// A cached result is sent at once if there is one and a listener. If sendResult
			// returns true, the uuid entry is dropped. Otherwise the listener is attached to the
			// uuid to await a result, and the receiver is started if needed.
			CacheResults.Result cache = _cacheResults.getResultFor(uuid);
			
			if (cache == null || listener == null || sendResult(listener, cache) == false) {
				startIfStopped();
				_cacheResults.changeListenerFor(uuid, listener);
			} else {
				removeRequestListenerFromCache(uuid);
			}
		}
	}
	
	public synchronized void removeRequestListenerFromCache(UUID uuid){
		_cacheResults.removeListener(uuid);
	}

	public synchronized void addStatusListener(IStatusListener listener)
	{
		_statusListeners.add(listener);
	}

	public synchronized void removeStatusListener(IStatusListener listener)
	{
		_statusListeners.remove(listener);
	}
	
	public synchronized void addRawListener(ICoordinateListener listener){
		_rawListeners.add(listener);
	}

	public synchronized void removeRawListener(ICoordinateListener listener){
		_rawListeners.remove(listener);
	}
	
	/**
	 * 
	 * @return last coordinates within recent period {@link #RECENT_PERIOD}
	 */
	public Coordinate getLastCoordinate()
	{
		return _recentInPeriod;
	}

	/**
	 * 
	 * @return last not null coordinates
	 */
	public Coordinate getLastNotNullCoordinate()
	{
		return _recentNotNull;
	}

	/**
	 * Checks the availability of the GPS.
	 * 
	 * @return True if GPS is available, false otherwise.
	 */
	public boolean isGpsEnabled()
	{
		// Without properties there is no context, so the result is false.
		return _properties != null ? isGpsEnabled(_properties.getContext()) : false;
	}
	
	/**
	 * Receiver listener
	 */
	private Receiver _receiver = new Receiver(this);



	@Override
	public void onCoordinateReceived(Coordinate coordinate)
	{
		_recent = coordinate;
		if (coordinate != null)
		{
			_recentNotNull = coordinate;
			_recentInPeriod = coordinate;
		}

		long currentTime = System.currentTimeMillis();

		// Expiry is checked only here, so getLastCoordinate can return an older value while no
		// callback arrives. Example: a fix stamped t and a callback at t+20000 gives 20000 >
		// 15000, which clears it.
		if (_recentInPeriod != null && currentTime - _recentInPeriod.getTimeMills() > RECENT_PERIOD)
		{
			_recentInPeriod = null;
		}
		
		// The loop walks a copy of _listeners so removeListener inside it does not alter the map
		// being iterated; a true return from a wrapper means its listener is finished.
		boolean hasActualListeners = false;
		// onUpdate and time out for all listeners 
		for (Map.Entry<ICoordinateListener, WrapperAbstractListener> entry : ((HashMap<ICoordinateListener , WrapperAbstractListener>)_listeners.clone()).entrySet())
		{
			WrapperAbstractListener wrapper = entry.getValue();
			
			// a listener is actual if it stays registered and isn't permanent
			boolean actualListener = false;
			
			if (wrapper.onCoordinateReceive(coordinate))
			{
				removeListener(entry.getKey());
			} else {
				// The saver listener from updateCoordinateSaverListener is not permanent, so while
				// it stays registered the manager keeps running.
				actualListener = !_permanentListeners.contains(wrapper.getListener());		
			}
			
			if (actualListener) {
				hasActualListeners = true;
			}
		}

		// This also runs when _listeners is empty; entries the loop left registered were all found
		// to be permanent.
		if (hasActualListeners == false) {
			LoggerGPS.info(TAG, "PositionManager haven't any listeners, so it will be killed.");
			
			for (Map.Entry<ICoordinateListener, WrapperAbstractListener> entry : _listeners.entrySet()) 
			{
				WrapperAbstractListener wrapper = entry.getValue();
				wrapper.getListener().onTimeout();
			}

			// kill runs here, on the callback's thread, as restart does, so a listener added after
			// this callback starts the receiver again instead of being stopped by a later kill.
			kill();
			
		}
	}

	@Override
	public void onRestartRequired()
	{
		LoggerGPS.info(TAG, "Restart required");

		restart();
	}

	@Override
	public void onRawCoordinateReceived(Coordinate coord)
	{
		// A copy is iterated because a listener returning true from onUpdate is removed during the
		// loop.
		for (ICoordinateListener listener : (ArrayList<ICoordinateListener>)_rawListeners.clone())
		{
			if (listener.onUpdate(coord))
			{
				removeRawListener(listener);
			}
		}
	}

	@Override
	public void onGpsStatusChanged(boolean enabled)
	{
		ArrayList<IStatusListener> listeners = _statusListeners;
		// Copying to an array lets status listeners add or remove themselves during the callbacks.
		IStatusListener[] array = listeners.toArray(new IStatusListener[listeners.size()]);
		for (IStatusListener listener : array)
		{
			listener.onGPSStatusUpdate(enabled);
		}
	}

	@Override
	public void onTimerCall()
	{
		if (_properties != null)
		{
			Context context = _properties.getContext();
			
			// Each setting is read once per timer call, and the same values go to every status
			// listener.
			boolean isAirplaneModeOn = isAirplaneModeOn(context);
			boolean isGpsEnabled = isGpsEnabled(context);
			boolean isNetworkEnabled = isNetworkEnabled(context);
			boolean isMobileDataEnabled = isMobileDataEnabled(context);
			boolean isWifiEnabled = isWifiEnabled(context);
			
			ArrayList<IStatusListener> slistnrs = _statusListeners;
			IStatusListener[] listeners = slistnrs.toArray(new IStatusListener[slistnrs.size()]);
			
			for (IStatusListener listener : listeners)
			{
				listener.onAirplaneModeUpdate(isAirplaneModeOn);
				listener.onGpsUpdate(isGpsEnabled);
				listener.onNetworkUpdate(isNetworkEnabled);
				listener.onMobileDataUpdate(isMobileDataEnabled);
				listener.onWifiUpdate(isWifiEnabled);
			}
		}
	}

	private boolean sendResult(ICoordinateListener listener, CacheResults.Result result) 
	{
		boolean removeListenerFromCache;
		
		// A timeout result is final: it passes its coordinate if any, else onTimeout, and returns
		// true so the caller drops the uuid. A non-timeout result passes its coordinate, possibly
		// null, and returns false so the entry stays.
		if (result.isTimeout()) 
		{
			if (result.getCoordinate() != null) 
			{
				listener.onUpdate(result.getCoordinate());
			} 
			else 
			{
				listener.onTimeout();
			}
			removeListenerFromCache = true;
		}
		else
		{
			listener.onUpdate(result.getCoordinate());
			removeListenerFromCache = false;
		}
		return removeListenerFromCache;
	}

	private void suicideInThread(){
		new Thread() {
			public void run() {
				kill();
				
			};
		}.start();
	}
}
