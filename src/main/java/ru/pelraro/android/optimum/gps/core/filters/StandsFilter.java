/*
 * Marks coordinates taken while the device is standing still and pins them to one stand point.
 * Accelerations fed through updateAcceleration build a 30 second window, and coordinates fed
 * through filter build a ten minute window. The two analyzers judge these windows. Once a
 * coordinate stand is found it holds until later GPS or network fixes move too far from the
 * remembered stand point. While either kind of stand holds, filter returns a copy of the incoming
 * coordinate with zero speed, the stand flag set and its latitude and longitude replaced. A
 * chronology break in either input resets the state through reset.
 */
package ru.pelraro.android.optimum.gps.core.filters;

import java.util.LinkedList;

import ru.pelraro.android.optimum.gps.core.Acceleration;
import ru.pelraro.android.optimum.gps.core.CoreCoordinate;
import ru.pelraro.android.optimum.gps.core.filters.common.AccelerationAnalyzer;
import ru.pelraro.android.optimum.gps.core.filters.common.SpeedAnalyzer;
import ru.pelraro.android.optimum.gps.core.log.LoggerGPSCore;

class StandsFilter implements IFilter {

	private static final String TAG = StandsFilter.class.getSimpleName();
	
	private static final long PERIOD_ACC = 30 * 1000;
	private static final long PERIOD_COORD = 10 * 60 * 1000;
	private static final long PERIOD_SAVING_CACHE = 30 * 1000;
	private static final long PERIOD_BREAK_GPS = 10 * 1000;
	private static final long PERIOD_BREAK_NETWORK = 45 * 1000;
	private static final long PERIOD_DELAYED = 30 * 1000;
	
	private static final double SECTOR_MAX_ANGLE = 20;
	
	private static final long PERIOD_COORD_CENTER_STAND = 5 * 60 * 1000;
	
	/**
	 * The acceleration stand is recomputed on every coordinate. The coordinate stand is sticky and
	 * is cleared only by the exit checks in filter or by reset.
	 */
	private boolean _isStandByAccelerations = false;
	private boolean _isStandByCoordinates = false;
	
	private AccelerationAnalyzer _accelerationAnalyzer;
	private SpeedAnalyzer _speedAnalyzer;

	private LinkedList<Acceleration> _accelerationHistory;
	private LinkedList<CoreCoordinate> _coordinateHistory;
	/**
	 * These become true only once an entry had to be dropped from the front, that is once the
	 * window has spanned more than its period, so the analyzers never judge a partial window.
	 */
	private boolean _isAccelerationHistoryFilled = false;
	private boolean _isCoordinateHistoryFilled = false;
	private long _lastTimeSavedToCache = 0;
	/**
	 * Times of the last network and GPS fixes, compared against PERIOD_BREAK_NETWORK and
	 * PERIOD_BREAK_GPS to decide which sources still count.
	 */
	private long _lastNetworkTime = 0;
	private long _lastGpsTime = 0;

	/**
	 * Per-source verdicts that are combined into _isStandByCoordinates; both start as true when a
	 * stand is found.
	 */
	private boolean _isStandByNetwork = false;
	private boolean _isStandByGps = false;
	
	private final boolean _isUsingSectors;
	private final boolean _isExperimental;
	
	// last know stopped coordinate
	private CoreCoordinate _standCoordinate;

	// current stopped coordinate. Using for calculation of
	// average coordinate during the stay on the point
	private CoreCoordinate _standCenterCoordinate;
	private int _standCenterCount;

	private CoreCoordinate _prevCoordinate;
	private Acceleration _prevAcceleration;
	/**
	 * The last GPS fix judged as standing, used as the reference direction for the network sector
	 * check; it is cleared once GPS has been quiet for PERIOD_BREAK_GPS.
	 */
	private CoreCoordinate _lastGpsCoordinate;
	
	// to avoid short periods of stand
	private CoreCoordinate _delayedCoordinate;
	
	private final IFiltrationHelper _helper;
	
	StandsFilter(boolean isUsingSectors, boolean isExperimental, IFiltrationHelper helper) {
		_isUsingSectors = isUsingSectors;
		_isExperimental = isExperimental;
		_helper = helper;
		
		// The flag is static in Constants, so it applies to every StandsFilter, and the most
		// recently constructed one decides which threshold set getD1 to getD4 return.
		Constants.setExp(isExperimental);
		
		_accelerationHistory = new LinkedList<Acceleration>();
		_coordinateHistory = new LinkedList<CoreCoordinate>();

		_accelerationAnalyzer = new AccelerationAnalyzer(0.04);
		_speedAnalyzer = new SpeedAnalyzer(1.0);
		
		// Cached coordinates seed the history, but the filled flag still waits until the window
		// spans more than PERIOD_COORD.
		if (_helper != null)
			_helper.loadCoordinatesCache(_coordinateHistory);
		
		LoggerGPSCore.info(TAG, 
				"Periods: caching coords: %s s, caching acc: %s s, " + 
				"break gps: %s s, break network: %s s, " + 
				"saving cache: %s s, experimental: %s",
				PERIOD_COORD / 1000, PERIOD_ACC / 1000,
				PERIOD_BREAK_GPS / 1000, PERIOD_BREAK_NETWORK / 1000,
				PERIOD_SAVING_CACHE / 1000, _isExperimental);
	}

	@Override
	public CoreCoordinate filter(CoreCoordinate coordinate) {

		// Checking the chronology.
		if (_prevCoordinate != null)
			if (_prevCoordinate.getTimeMills() > coordinate.getTimeMills())
				// If the time is earlier than the previous one, resetting the structures.
				reset();
		
		updateCoordinateHistory(coordinate);
		
		// Detection by coordinates is tried only when the accelerations do not already report a
		// stand.
		_isStandByAccelerations = _isAccelerationHistoryFilled && _accelerationAnalyzer.isStand(_accelerationHistory);
		if (_isStandByCoordinates == false)	{
			if (_isStandByAccelerations == false)
				_isStandByCoordinates = _isCoordinateHistoryFilled && _speedAnalyzer.isStand(_coordinateHistory);

			// Stand detected: remembering the point of the stand.
			if (_isStandByCoordinates) {
				_isStandByGps = true;
				_isStandByNetwork = true;
				// updateCoordinateHistory has just appended the incoming coordinate, so the stand
				// point is this coordinate itself.
				_standCoordinate = _coordinateHistory.getLast();
				if (_isExperimental) {
					_standCenterCoordinate = new CoreCoordinate(_standCoordinate);
					_standCenterCount = 1;
				}
			}
		}
		else {
			if (_standCoordinate != null) {
				double distance = _standCoordinate.distanceTo(coordinate);
				
				if (coordinate.isNetwork()) {
					_lastNetworkTime = coordinate.getTimeMills();

					// A network fix that lies in roughly the same bearing from the stand point as
					// the last standing GPS fix gets the D_NETWORK2 radius; otherwise D_NETWORK1
					// applies.
					if (_isUsingSectors && isSameSectorWithLastGps(coordinate, SECTOR_MAX_ANGLE)) {
						_isStandByNetwork = distance < Constants.D_NETWORK2.distance();
					} else {
						_isStandByNetwork = distance < Constants.D_NETWORK1.distance();
					}
				}
				if (coordinate.isGPS()) {
					_lastGpsTime = coordinate.getTimeMills();
					boolean isDelayedUser = false;
					
					// The first matching rule sets the allowed radius. condEqual needs the exact
					// satellite count and an accuracy no larger than the rule's, and condMore
					// needs more satellites than the rule's count. Example without experimental
					// mode: 7 satellites with accuracy 30 fail D1 on the count and match D2, so
					// the fix stays standing only if it lies under 150 from the stand point.
					if (Constants.getD1().condEqual(coordinate.getSatellites(), coordinate.getAccuracy()))
						_isStandByGps = distance < Constants.getD1().distance();
					else
					if (Constants.getD2().condEqual(coordinate.getSatellites(), coordinate.getAccuracy()))
						_isStandByGps = distance < Constants.getD2().distance();
					else
					if (Constants.getD3().condEqual(coordinate.getSatellites(), coordinate.getAccuracy()))
						_isStandByGps = distance < Constants.getD3().distance();
					else
					if (Constants.getD4().condMore(coordinate.getSatellites()))
						_isStandByGps = distance < Constants.getD4().distance();
					else { // If the conditions are not met be at point by default.
						// No rule matched, so the fix counts as standing unless it lies beyond
						// D_MAX. The first distant fix is remembered, and standing by GPS ends
						// only when another distant fix comes more than PERIOD_DELAYED after it.
						// For example, distant fixes at 0 s and 20 s keep the stand, while one at
						// 35 s ends it. Any other GPS fix clears the remembered one.
						_isStandByGps = true;
						if (distance >= Constants.D_MAX.distance()) {
							if (_delayedCoordinate == null)
								_delayedCoordinate = coordinate;
							else {
								if (_lastGpsTime - _delayedCoordinate.getTimeMills() > PERIOD_DELAYED) {
									_isStandByGps = false;
									_delayedCoordinate = null;
								} 
							}
							isDelayedUser = true;
						}
					}
					
					if (!isDelayedUser)
						_delayedCoordinate = null;

					if (_isStandByGps) {
						_lastGpsCoordinate = coordinate;
					}
				}

				if (_isExperimental && !coordinate.isGPS()) {
					// In experimental mode only GPS coordinates update the stand state.
				} else {				
					// A source counts as working if its last fix is younger than its break period.
					// When both sources work, either one standing is enough; when neither works,
					// the previous verdict is kept.
					boolean isNetworkWorking = coordinate.getTimeMills() - _lastNetworkTime < PERIOD_BREAK_NETWORK;
					boolean isGpsWorking = coordinate.getTimeMills() - _lastGpsTime < PERIOD_BREAK_GPS;
	
					if (isNetworkWorking == true && isGpsWorking == true) 
						_isStandByCoordinates = _isStandByNetwork || _isStandByGps;
					else
					if (isNetworkWorking == true)
						_isStandByCoordinates = _isStandByNetwork;
					else
					if (isGpsWorking == true)
						_isStandByCoordinates = _isStandByGps;
					
					if (isGpsWorking == false)
						_lastGpsCoordinate = null;
				}
			}
			
			// Leaving the stand empties the history, so a new coordinate stand can only be found
			// after the window has again spanned more than PERIOD_COORD.
			if (_isStandByCoordinates == false) {
				_coordinateHistory.clear();
				_isCoordinateHistoryFilled = false;
				_standCoordinate = null;
				
				if (_isExperimental) {
					_standCenterCoordinate = null;
					_standCenterCount = 0;
				}
				
				_isStandByGps = false;
				_isStandByNetwork = false;
			} 
		}
		
		if (_isStandByAccelerations || _isStandByCoordinates) {
			CoreCoordinate moveToCoord = null;
			// If both stands hold, the coordinate stand point wins because it is assigned later.
			// When only the accelerations report a stand and no previous coordinate exists,
			// moveToCoord stays null and the coordinate passes through unchanged.
			if (_isStandByAccelerations) // By accelerometer.
				moveToCoord = _prevCoordinate;
			
			if (_isStandByCoordinates) { // By GPS'.
				if (_isExperimental && _standCenterCoordinate != null) {
					// Running mean of the stand position. For example, a center latitude of 10.0
					// with count 1 and an incoming 10.2 gives (10.0 + 10.2) / 2 = 10.1 and count
					// 2.
					_standCenterCoordinate.setLatitude((_standCenterCoordinate.getLatitude() * _standCenterCount + coordinate.getLatitude()) / (1 + _standCenterCount));
					_standCenterCoordinate.setLongitude((_standCenterCoordinate.getLongitude() * _standCenterCount + coordinate.getLongitude()) / (1 + _standCenterCount));
					_standCenterCount++;
					
					// For the first PERIOD_COORD_CENTER_STAND after the stand began, the original
					// stand point is used; after that, the averaged center is used.
					if (coordinate.getTimeMills() - _standCoordinate.getTimeMills() < PERIOD_COORD_CENTER_STAND) {
						moveToCoord = _standCoordinate;
					}
					else
						moveToCoord = _standCenterCoordinate;
				}
				else 
					moveToCoord = _standCoordinate;
			}
			
			if (moveToCoord != null) {
				// The output keeps the incoming time and other fields; only the speed, the stand
				// flag and the position are replaced.
				CoreCoordinate stand = new CoreCoordinate(coordinate);
				stand.setSpeed(0);
				stand.setStand(true);
				
				stand.setLatitude(moveToCoord.getLatitude());
				stand.setLongitude(moveToCoord.getLongitude());
				
				coordinate = stand;
			} 
		}
		
		if (coordinate != null)
			_prevCoordinate = coordinate;
			
		return coordinate;
	}

	@Override
	public String getName() {
		return TAG;
	}

	@Override
	public void reset() {

		// Clears both histories and all stand state. The delayed coordinate, the last standing GPS
		// fix, the source times and the cache save time are kept.
		_isStandByAccelerations = false;
		_isStandByCoordinates = false;
		_isStandByGps = false;
		_isStandByNetwork = false;
		
		_standCoordinate = null;

		if (_isExperimental) {
			_standCenterCoordinate = null;
			_standCenterCount = 0;
		}
		
		_prevCoordinate = null;
		_coordinateHistory.clear();
		_isCoordinateHistoryFilled = false;

		_prevAcceleration = null;
		_accelerationHistory.clear();
		_isAccelerationHistoryFilled = false;
	}

	@Override
	public boolean usedInConfirmingVisit() {
		return false;
	}
	
	/**
	 * An acceleration earlier than the previous one resets the whole filter, including the
	 * coordinate history and the stand point.
	 */
	public void updateAcceleration(Acceleration acceleration) {
		
		// Checking the chronology.
		if (_prevAcceleration != null)
			if (_prevAcceleration.getTime() > acceleration.getTime())
				// If the time is earlier than the previous one, resetting the structures.
				reset();
		
		// Repeated identical accelerations are skipped.
		if (_prevAcceleration == null || !_prevAcceleration.equalsXYZ(acceleration)) {
			_prevAcceleration = acceleration;
			updateAccelerationHistory(acceleration);
		}
	}

	public boolean isStand() {
		return _isStandByAccelerations || _isStandByCoordinates;
	}

	public boolean isStandByAccelerations() {
		return _isStandByAccelerations;
	}

	public boolean isStandByCoordinates() {
		return _isStandByCoordinates;
	}

	private void updateAccelerationHistory(Acceleration acceleration) {
		
		_accelerationHistory.add(acceleration);

		// Entries more than PERIOD_ACC older than the newest are dropped. For example, with
		// entries at 0 and 31 000 ms the first one goes and the window counts as filled.
		while((_accelerationHistory.getLast().getTime() - _accelerationHistory.getFirst().getTime()) > PERIOD_ACC) {
        	_accelerationHistory.removeFirst();
        	_isAccelerationHistoryFilled = true;
		}
	}

	private void updateCoordinateHistory(CoreCoordinate coordinate) {
		
		_coordinateHistory.add(coordinate);

		while((_coordinateHistory.getLast().getTimeMills() - _coordinateHistory.getFirst().getTimeMills()) > PERIOD_COORD) {
        	_coordinateHistory.removeFirst();
        	_isCoordinateHistoryFilled = true;
		}
		
		if (_helper != null) {
			long currentTime = System.currentTimeMillis();
			
			// Saving the coordinate history cache when the time between the saves is greater then a certain value.
			// Or if the system time has been reset when saving. While the time system is constantly reset, the file is never written.
			// As a result, the current time may be less than the previous time at which the file was written.
			// Therefore, the condition is as follows: the current time is less than the previous time or the current time minus the previous time is
			// more than PERIOD_SAVING_CACHE
			if (_lastTimeSavedToCache > currentTime || currentTime - _lastTimeSavedToCache > PERIOD_SAVING_CACHE) {
				// The whole trimmed history is written, matching what the constructor loads back.
				_helper.saveCoordinatesCache(_coordinateHistory);
				_lastTimeSavedToCache = currentTime;
			}
		}
	}
	
	private boolean isSameSectorWithLastGps(CoreCoordinate coordinate, double maxAngle) {
		boolean sameSector = false;
		
		if (_lastGpsCoordinate != null) {			
			// The bearing from the stand point must differ by less than maxAngle either way from
			// the bearing to the last standing GPS fix. The result is false when no such fix is
			// remembered.
			double angleGps = _standCoordinate.bearingTo(_lastGpsCoordinate);
			double angleCoord = _standCoordinate.bearingTo(coordinate);
			
			if (angleCoord > angleGps - maxAngle &&
				angleCoord < angleGps + maxAngle)
				sameSector = true;
		}
		
		return sameSector;
	}

	/**
	 * Threshold sets. D1 to D4 and their EXP variants pair a satellite count and an accuracy with
	 * a distance radius. D_NETWORK1 and D_NETWORK2 are radii for network fixes, and D_MAX is the
	 * limit for GPS fixes that match no rule. Fields left unset by the shorter constructors stay
	 * zero.
	 */
	private enum Constants {
		D1(6, 20, 200),
		D2(7, 40, 150),
		D3(8, 80, 100),
		D4(8, 100),
		
		D1EXP(6, 20, 250),
		D2EXP(7, 40, 220),
		D3EXP(8, 80, 200),
		D4EXP(8, 200),
		
		D_NETWORK1(500),
		D_NETWORK2(100),
		
		D_MAX(700);
		
		private int _satellites;
		private double _accuracy;
		private double _distance;
		private static boolean sIsExp = false;
		
		public static void setExp(boolean isExp) {
			sIsExp = isExp;
		}
		
		private Constants(int satellites, double accuracy, double distance) {
			_satellites = satellites;
			_accuracy = accuracy;
			_distance = distance;
		}
		
		private Constants(int satellites, double distance) {
			_satellites = satellites;
			_distance = distance;
		}
		
		private Constants(double distance) {
			_distance = distance;
		}
		
		public int satellites() { return _satellites; }

		public double accuracy() { return _accuracy; }

		public double distance() { return _distance; }
		
		public boolean condEqual(int satellites, double accuracy) {
			return _satellites == satellites && _accuracy >= accuracy;
		}

		public boolean condMore(int satellites) {
			return _satellites < satellites;
		}
		
		public static Constants getD1() {
			return sIsExp ? D1EXP : D1;
		}

		public static Constants getD2() {
			return sIsExp ? D2EXP : D2;
		}
		
		public static Constants getD3() {
			return sIsExp ? D3EXP : D3;
		}
		
		public static Constants getD4() {
			return sIsExp ? D4EXP : D4;
		}
	}
}
