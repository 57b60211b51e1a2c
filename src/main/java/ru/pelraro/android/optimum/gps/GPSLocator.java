/*
 * Fixes device coordinates into the DS_MerPointsGPS table once the database is loaded and
 * GPSParams reports fixing as used and licensed. start builds a receiver chosen by shared
 * preferences and launches an AsyncTask that wakes once a second and publishes commands. AsyncTask
 * runs these commands through onProgressUpdate on the main thread. On each tick the task reads
 * recent coordinates, writes them for point ids queued by writeGPSCoordsForFID, and updates the
 * lost/found notification. Once per period it writes an agent-only row. stop undoes start, and a
 * change to the receiver preferences restarts the pair.
 */
package ru.pelraro.android.optimum.gps;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.PowerManager;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.ActionLog;
import ru.pelraro.android.optimum.common.Logger;
import ru.pelraro.android.optimum.configuration.Configuration;
import ru.pelraro.android.optimum.database.IDatabaseLoadedListener;
import ru.pelraro.android.optimum.db.utils.DateUtil;

public class GPSLocator implements IDatabaseLoadedListener,
								   IGPSCoordsWriter, 
								   IGPSCoordsSource,
								   SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * Lifetime passed to the receiver for the per-second poll, forced writes and status checks;
	 * the periodic agent write uses the full period instead.
	 */
	private static final long COORDS_LIFETIME_MS = 15000;	/*15 sec*/
	private static final String TAG = "GPS";
		
	// Текущие входные параметры GPS (получаются из БД):
	// - период фиксации координат (в секундах);
	// - таймаут фиксации координат (в секундах).
	private GPSParams params;
	
	private LocatorTask task;
	
	private SQLiteDatabase db;

	private NotificationManager notificationManager;
		
	/**
	 * Reset when the task starts and whenever logGPS sees validity change; the loop compares it
	 * against the 15-minute log period.
	 */
	private final AtomicLong lastLoggedTime = new AtomicLong();
	/**
	 * Start of the current fixing period: set when the loop fires a fix and again after a
	 * successful agent write.
	 */
	private final AtomicLong lastAttemptTime = new AtomicLong();
	
	/**
	 * Last validity seen by logGPS; it starts false, so the first valid reading counts as a change
	 * to found.
	 */
	private final AtomicBoolean prevCoordsValid = new AtomicBoolean(false);
	
	private IReceiver _receiver = null;
	private LocationManager lm;
	
	/**
	 * Read and replaced only in onProgressUpdate, so only transitions reach
	 * notifyCoordinatesStateChanged.
	 */
	private CoordinatesState _state = CoordinatesState.Unavailable;

	public enum Receivers {
		Location,
		NMEA;
	}
	
	/**
	 * resolve maps null coordinates to Unavailable and any non-null coordinates to Available. The
	 * strings are loaded from application resources once, when the enum first initializes.
	 */
	private enum CoordinatesState
	{
		Unavailable(R.string.no_gps_coords, R.string.gps_coords_lost_text, R.drawable.ic_stat_gps_lost)
		{
			@Override
			CoordinatesState resolve(GPSCoords coords)
			{
				return coords != null? Available : this;
			}
		},
		Available(R.string.gps_coords_found, R.string.gps_coords_found_text, R.drawable.ic_stat_gps_found)
		{
			@Override
			CoordinatesState resolve(GPSCoords coords)
			{
				return coords == null? Unavailable : this;
			}
		};
		abstract CoordinatesState resolve(GPSCoords coords);
		
		private String _description;
		private String _text;
		private int _iconId;

		CoordinatesState(int resDescriptionId, int resTextId, int iconId)
		{
			_description = OptimumApplication.app().getString(resDescriptionId);
			_text = OptimumApplication.app().getString(resTextId);
			_iconId = iconId;
		}
		@Override
		public String toString() { return _description; }
		public String text() { return _text; }
		public int icon() { return _iconId; }
	}
		
	// Очередь точек с отложенной фиксацией координат
	private LinkedList<GPSFace> faces;
	/**
	 * Queued point id with the time it was queued; its timeout is counted from visitTimeMills.
	 */
	private class GPSFace {
		public int fID;
		public long visitTimeMills;
		
		public GPSFace(int fID, long visitTimeMills) {
			this.fID = fID;
			this.visitTimeMills = visitTimeMills;
		}
		
	}
	
	// Асинхронная задача
	private class LocatorTask extends AsyncTask<Integer, Integer, Boolean> {
		
		private static final int CMD_FIX_GPS 		= 0;	// Фиксировать координаты
		private static final int CMD_LOG_GPS 		= 1;	// Логировать в журнале
		private static final int CMD_RECEIVE_GPS	= 2;
		/**
		 * 15 * 60 * 1000 = 900000 ms.
		 */
		private static final int GPS_ACTION_LOG_PERIOD = 15*60*1000;	// Период журналирования

		@Override
		protected void onPreExecute() {

			// Setting both stamps to now makes the first fix wait a full period and the first
			// status check wait 15 minutes.
			final long curTime = System.currentTimeMillis();
			
			lastAttemptTime.set(curTime);
			lastLoggedTime.set(curTime);
			
		}
		
		@Override
		protected Boolean doInBackground(Integer... period) {

			Integer gpsPeriod = period[0];
			long startTime;
			long curTime;
			long lastTime;
			
			while (!isCancelled()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					if (Configuration.DEBUG)
						Logger.warn(TAG, "Thread.sleep() interrupted" + "\n" + e);
					return false;
				}
				
				publishProgress(CMD_RECEIVE_GPS);
				
				curTime = System.currentTimeMillis();
				
				lastTime = lastLoggedTime.get();

				if (curTime >= GPS_ACTION_LOG_PERIOD + lastTime) {
					publishProgress(CMD_LOG_GPS);
				}
				
				startTime = lastAttemptTime.get();
					
				if (curTime >= gpsPeriod * 1000 + startTime) {
					lastAttemptTime.set(curTime);
					publishProgress(CMD_FIX_GPS);
				}				
			}
			
			return true;
		}
		
		@Override
		protected void onCancelled() {
									
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			Integer reason = progress[0];
			switch (reason) {
			case CMD_FIX_GPS  : writeGPSCoordsToDB();   
									 break;
			case CMD_LOG_GPS  : checkGPSStatus();       
			    					 break;
			
			case CMD_RECEIVE_GPS :
									// Logging is off so the per-second poll writes nothing to
									// ActionLog; the null result still lets the queue drop
									// timed-out points.
									GPSCoords lastCoords = getGPSCoords(COORDS_LIFETIME_MS, false);
									writeGPSCoordsForFace(lastCoords);
									
									CoordinatesState state = _state.resolve(lastCoords);
									
									if (_state != state)
									{
										_state = state;
										notifyCoordinatesStateChanged(_state);
									}
									break;
			}			
		}

		@Override
		protected void onPostExecute(Boolean result) {
									
		}
	}
	
	/**
	 * Only gathers system services; nothing runs until OnDatabaseLoaded.
	 */
	public GPSLocator(Context context) {
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		faces = new LinkedList<GPSFace>();
	}
	
	/**
	 * The receiver and task are stopped before any new start, so a reload replaces them with ones
	 * built from fresh params. A null database clears params, which makes isGPSEnabled false.
	 */
	@Override
	public void OnDatabaseLoaded(SQLiteDatabase database) {

		db = database;

		if (db != null) {
			// Проверяем наличие включенного GPS'а на устройстве
			boolean isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if(isGPSEnabled) {
				Logger.info(TAG, "GPS enabled");
			}
			else{
				Logger.info(TAG, "GPS disabled");
			}

			// Получаем параметры фиксации координат (из БД, после
			// синхронизации)
			params = new GPSParams();
			
			if (params.isGPSUsed()) {
				Logger.info(TAG, "Fixing the coordinates enabled (period = " + params.getGPSPeriod() + " sec)");
				Logger.info(TAG, "Delayed fixing queue interval " + params.getGPSTimeout() + " sec");
				stop();
				start();
			} else {
				Logger.info(TAG, "Fixing the coordinates disabled");
				stop();
			}
		} else {
			stop();
			params = null;
		}
	}
	
	/**
	 * Does nothing while a receiver exists. The preference listener is registered only here and
	 * removed in stop only when a receiver existed, which keeps the two calls paired.
	 */
	private void start() {
		if (!isGPSEnabled())
			return;
		
		if (_receiver == null) {
			_receiver = createReceiver(params);
			
			assert(_receiver != null) : "Unsupported Receiver type in settings!";
			_receiver.start(lm);
			
			Integer interval = params.getGPSPeriod();
			task = (LocatorTask)new LocatorTask().execute(interval);
			OptimumApplication.app().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		}
	}
	
	/**
	 * Acquires the shared wake lock, which stop releases. The stored preference must be exactly a
	 * Receivers constant name such as "NMEA", or valueOf throws.
	 */
	private IReceiver createReceiver(GPSParams params) {
		PowerManager.WakeLock lock = OptimumApplication.getLock();
		lock.acquire();
		
		String key = OptimumApplication.app().getString(R.string.pref_key_gps);
		String dflt = OptimumApplication.app().getString(R.string.pref_gps_default);
		SharedPreferences pref = OptimumApplication.app().getSharedPreferences();
		String type = pref.getString(key, dflt);
		
		String permanentGpsKey = OptimumApplication.app().getString(R.string.pref_key_permanent_gps);
		
		Receivers t = Receivers.valueOf(type);
		
		boolean isPermanentConnectionUsed = pref.getBoolean(permanentGpsKey, false);
		
		Receiver receiver = null;
		switch (t) {
		case NMEA: receiver = new NMEAReceiver(isPermanentConnectionUsed); break;
		case Location: receiver = new LocationReceiver(isPermanentConnectionUsed); break;
		}
		
		return receiver;
	}
	
	/**
	 * Each step checks its own state first, so stop can run when nothing was started.
	 */
	private void stop() {
		PowerManager.WakeLock lock = OptimumApplication.getLock();

		if (lock.isHeld()) 
			lock.release();
		
		if (task != null) {
			task.cancel(true);
			task = null;
		}
		
		if (_receiver != null) {
			_receiver.stop(lm);
			_receiver = null;
			OptimumApplication.app().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		}
	}
	
	@Override
	public GPSCoords getGPSCoords() {
		return getGPSCoords(COORDS_LIFETIME_MS, true);
	}
	
	/**
	 * Returns null when no receiver is running. With logging on, it records the status in
	 * ActionLog and passes validity to logGPS.
	 */
	private GPSCoords getGPSCoords(long offset, boolean logging) {		
		GPSCoords coordsGot = _receiver == null ? null : _receiver.getGPSCoords(offset);
		if (logging) {
			boolean curGPSCoordsValid = coordsGot != null;
			boolean curProviderEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			ActionLog.logGPSStatus(curGPSCoordsValid, curProviderEnabled);
			logGPS(curGPSCoordsValid);
		}
		return coordsGot;
	}
	
	private void checkGPSStatus() {
		
		GPSCoords coordsGot = getGPSCoords(COORDS_LIFETIME_MS, false);
		boolean curGPSCoordsValid = coordsGot != null;

		logGPS(curGPSCoordsValid);
	}
	
	/**
	 * getAndSet swaps in the new validity and returns the old one, so only a lost/found transition
	 * is logged and moves lastLoggedTime.
	 */
	private void logGPS(boolean curGPSCoordsValid) {
		boolean prevGPSCoordsValid;
		long curTime = System.currentTimeMillis();

		prevGPSCoordsValid = prevCoordsValid.getAndSet(curGPSCoordsValid);		
		
		if (curGPSCoordsValid != prevGPSCoordsValid) {
			ActionLog.logGPSCoordsLostOrFound(curGPSCoordsValid);
			lastLoggedTime.set(curTime);
		}
	}

	@Override
	public boolean isGPSEnabled() {
		return params != null && params.isGPSUsed();
	}
	
	@Override
	public void writeGPSCoordsForFID(int fID) {
		if (isGPSEnabled()) {
			faces.add(new GPSFace(fID, System.currentTimeMillis()));
			Logger.info(TAG, "Point added into queue (fid = " + fID + ")");
		}
	}
	
	private void writeGPSCoordsToDB() {
				
		if (db == null) {
			return;
		}
		
		// Lifetime is the full period, e.g. a period of 60 gives 60000 ms, so any fix from the
		// current period qualifies.
		GPSCoords lastCoords = getGPSCoords(params.getGPSPeriod() * 1000, true);
		
		if (lastCoords == null) {
			if (Configuration.DEBUG) {
				Logger.info(TAG, "WriteGPSCoordsToDB: Coordinates are unavailable!");
			}
			return;
		}
		
		final double latitude 	 = lastCoords.latitude;
		final double longitude = lastCoords.longitude;
		final Date date = new Date(lastCoords.timeMills);

		// Вставляем данные в БД
		SQLiteStatement s = null;
		try {
			// Точка, относящаяся только к агенту (без FID).
			s = db.compileStatement("REPLACE INTO DS_MerPointsGPS (pDate, MerPointType, pLat, pLon, fID, State, DopData) VALUES (?, ?, ?, ?, ?, ?, ?)");
			
			// The date comes from the fix time, not now. MerPointType 0 and fID -1 mark a row for
			// the agent alone.
			s.bindDouble(1, DateUtil.to(date));	// pDate
			s.bindLong(2, 0);							// MerPointType
			s.bindDouble(3, latitude);					// pLat
			s.bindDouble(4, longitude);					// pLong
			s.bindLong(5, -1);							// FID
			s.bindLong(6, 4);							// State
			s.bindString(7, "");
			
			s.execute();
			
			// Restarts the period from the successful write, so the next fix waits a full period
			// from here.
			lastAttemptTime.set(System.currentTimeMillis());
			
			if (Configuration.DEBUG) {
				Logger.info(TAG, String.format("WriteGPSCoordsToDB: Fixed coordinates Lat=%.6f Lon=%.6f", latitude, longitude));
			}

		} catch (Exception e) {
			Logger.error(TAG, "GPS data insertion failed ", e);
		}
		finally {
			try {
				if (s != null) {
					s.close();
				}
			} catch (Exception e) {
				Logger.error(TAG, "GPS data insertion failed ", e);
			}
		}		
	}

	@Override
	public boolean forceWriteGPSCoordsForFID(int fID) {
		boolean writed = false;

		if (isGPSEnabled()) {
			GPSCoords coords = getGPSCoords(COORDS_LIFETIME_MS, false);
			if (coords != null) {
				writeGPSCoordsForFace(fID, coords.latitude, coords.longitude);
				Logger.info(TAG, "Force write GPS coords (fid = " + fID + ")");
				writed = true;
			} else {
				Logger.info(TAG, "Force write GPS coords (fid = " + fID + ") - Coords are unavailable");
			}
		}
		return writed;
		
	}
	

	/**
	 * Пишет координаты (переданные в параметре lastCoords) в БД для точек, помещенных в 
	 * очередь отложенной фиксации координат. 
	 * Записанные в БД и устаревшие точки удаляются из очереди.
	 * @param lastCoords - Если параметр <code>null</code>, то отработает только чистка 
	 * очереди от устаревших записей
	 */
	private void writeGPSCoordsForFace(GPSCoords lastCoords) {
		// Example with a timeout of 120: a point queued at t is dropped once now exceeds t +
		// 120000. With params null the timeout is 0, so any point queued before now is dropped.
		Iterator<GPSFace> iter;
		long curTimeMills = System.currentTimeMillis();
		
		long gpsTimeOut;

		
		if (params != null) {
			gpsTimeOut = params.getGPSTimeout();
		} else {
			gpsTimeOut = 0;
		}
		
		for (iter = faces.iterator(); iter.hasNext(); ) {
			GPSFace face = iter.next();
			
			// Удаляем точку из очереди, если таймаут ее фиксации истек
			if (face.visitTimeMills + (gpsTimeOut * 1000) < curTimeMills) {
				iter.remove();
				Logger.info(TAG, "Unqueue point (fid = " + face.fID + "). Timed out");	
				continue;
			}
			
			if (lastCoords != null) {
				// A failed write leaves the point queued, so it is retried on the next tick until
				// it times out.
				if (writeGPSCoordsForFace(face.fID, lastCoords.latitude, lastCoords.longitude)) {
					iter.remove();
				}
			}
		}
	}

	/**
	 * Записывает координаты точки в БД (в таблицу DS_MerPointsGPS),
	 * @param fid - id точки
	 * @param latitude - широта
	 * @param longitude - долгота
	 * @return 	True - если точка попала в таблицу, false - нет
	 */
	private boolean writeGPSCoordsForFace(int fid, double latitude,	double longitude) {
		// MerPointType 1 with the point id, dated now rather than at the fix time.
		boolean writed = false;
		
		if (db == null) {
			return false;
		}
		
		SQLiteStatement s = null;
		try {
			s = db.compileStatement("REPLACE INTO DS_MerPointsGPS (pDate, MerPointType, pLat, pLon, fID, State, DopData) VALUES (?, ?, ?, ?, ?, ?, ?)");
			s.bindDouble(1, DateUtil.to(DateUtil.now()));	// pDate
			s.bindLong(2, 1);							// MerPointType
			s.bindDouble(3, latitude);					// pLat
			s.bindDouble(4, longitude);					// pLong
			s.bindLong(5, fid);							// FID
			s.bindLong(6, 4);							// State
			s.bindString(7, "");
			
			s.execute();

			if (Configuration.DEBUG) {
				Logger.info(TAG, "Fixed coordinates: Lat = " + latitude + " Lon = " + longitude + " (fid = " + fid + ")");
			}
			
			writed = true;
		} catch (Exception e) {
			Logger.error(TAG, "GPS data insertion (fID = " + fid + " ) failed: ", e);
		} finally {
			try {
				if (s != null) {
					s.close();
				}
			} catch (Exception e) {
				// A failure while closing also reports false, which keeps the point in the queue.
				writed = false;
				Logger.error(TAG, "GPS data insertion (fID = " + fid + " ) failed: ", e);
			}
		}
		
		return writed;
	}
	
	/**
	 * The fixed id 1 makes each state change replace the previous notification; the empty Intent
	 * only serves as the tap action.
	 */
	private void notifyCoordinatesStateChanged(CoordinatesState state) {
		Notification notification = new Notification(state.icon(), state.toString(), System.currentTimeMillis());
		Context context = OptimumApplication.app();
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
		notification.setLatestEventInfo(context, context.getString(R.string.app_name),
				state.text(), contentIntent);
		notificationManager.notify(1, notification);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
		String algoKey = OptimumApplication.app().getString(R.string.pref_key_gps);
		String permanentConnectionKey = OptimumApplication.app().getString(R.string.pref_key_permanent_gps);
		
		if (!key.equals(algoKey) && !key.equals(permanentConnectionKey)) {
			return;
		}
		
		stop();
		start();
	}

	/**
	 * Checks the device provider directly and does not depend on params or on a running receiver.
	 */
	public static final boolean isEnabled(Context con) {
		 LocationManager lm = (LocationManager) con.getSystemService(Context.LOCATION_SERVICE);
		 return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
