/*
 * Tunable thresholds for filtering location fixes: limits on accuracy, HDOP and satellite count,
 * time periods, speed and acceleration bounds, stand detection distances, and smoothing and
 * frequency settings. Each value starts at the default given in its field and can be changed by
 * its setter. The two linear helpers derive time and angle limits from the freq settings. Only
 * setExperimental fills the stand break distance list, and the three-argument constructor calls
 * it, so an object built with only an accuracy has an empty list until setExperimental runs.
 */
package ru.pelraro.android.optimum.gps.core.filters;

import java.util.ArrayList;

public class FiltrationParameters {
	
	private double _maxAccuracy = 50d;
	private double _maxHdop = 10d;
	private int _minSatellites = 4;
	/**
	 * Periods are written as seconds times 1000; for example, 60 * 1000 gives 60000, and
	 * _maxSpeedTime is 60 * 60 * 1000 = 3600000.
	 */
	private long _periodNoNetwork = 60 * 1000;
	private long _period = 1000;
	private long _periodNoNmea = 2 * 1000;
	private long _periodMissingNetwork = 5 * 1000;
	private double _maxSpeed = 40d;
	private long _maxSpeedTime = 60 * 60 * 1000;
	private double _maxAcceleration = 4.905;
	private long _standPeriodAcceleration = 30 * 1000;
	private long _standPeriodCoordinates = 10 * 60 * 1000;
	private long _standPeriodCoordinatesCenterStand = 5 * 60 * 1000;
	private long _standPeriodSavingCache = 30 * 1000;
	private long _standPeriodFreshConfirmGps = 10 * 1000;
	private long _standPeriodFreshConfirmNetwork = 45 * 1000;
	private long _standPeriodDelayBreak45 = 30 * 1000;
	private double _standSectorMaxAngle = 20d;
	private double _standBreakDistance45 = 700d;
	private double _standBreakDistanceMax = 100d;
	private double _standBreakDistanceNetwork = 500d;
	private double _standBreakDistanceNetworkInSector = 100;
	/**
	 * Rows of satellite count, accuracy bound and distance. The list is empty after construction
	 * and is rebuilt by resetStandBreakDistances.
	 */
	private ArrayList<BreakDistance> _standBreakDistances = new ArrayList<BreakDistance>();
	private boolean _isUsingSectors = true;
	private boolean _isExperimental = false;
	private double _standCoordinateDispersionAsSpeed = 1d;
	private double _standAccelerationDispersion = 0.04;
	private double _smoothBase = 0.9;
	private double _maxSmoothDistance = 30d;
	private double _freqMaxAngle = 10d;
	/**
	 * Evaluates to 25.0, the speed at which getMaxAngleDiff reaches its floor.
	 */
	private double _freqMaxSpeed = 2500d / 100d;
	private double _freqMaxTimeDiff = 15d;
	private double _diagK = 12d;
	private double _diagS = 1d;
	
	/**
	 * Private, so outside code must supply a maximum accuracy through one of the public
	 * constructors.
	 */
	private FiltrationParameters(){}
	
	/**
	 * Keeps every other default and leaves the break distance list empty, because setExperimental
	 * is not called here.
	 */
	public FiltrationParameters(double maxAccuracy){
		this._maxAccuracy = maxAccuracy;
	}
	
	public FiltrationParameters(double maxAccuracy, boolean isUsingSectors, boolean isExperimental){
		// Delegates first so that maxAccuracy is set, then setExperimental fills the break
		// distance list for the chosen mode.
		this(maxAccuracy);
		setUsingSectors(isUsingSectors);
		setExperimental(isExperimental);
	}
	
	public void setMaxAccuracy(double _maxAccuracy) {
		this._maxAccuracy = _maxAccuracy;
	}

	public void setMaxHdop(double _maxHdop) {
		this._maxHdop = _maxHdop;
	}

	public void setMinSatellites(int _minSatellites) {
		this._minSatellites = _minSatellites;
	}

	public void setPeriodNoNetwork(long _periodNoNetwork) {
		this._periodNoNetwork = _periodNoNetwork;
	}

	public void setPeriod(long _period) {
		this._period = _period;
	}

	public void setPeriodNoNmea(long _periodNoNmea) {
		this._periodNoNmea = _periodNoNmea;
	}

	public void setPeriodMissingNetwork(long _periodMissingNetwork) {
		this._periodMissingNetwork = _periodMissingNetwork;
	}

	public void setMaxSpeed(double _maxSpeed) {
		this._maxSpeed = _maxSpeed;
	}

	public void setMaxSpeedTime(long _maxSpeedTime) {
		this._maxSpeedTime = _maxSpeedTime;
	}

	public void setMaxAcceleration(double _maxAcceleration) {
		this._maxAcceleration = _maxAcceleration;
	}

	public void setStandPeriodAcceleration(long _standPeriodAcceleration) {
		this._standPeriodAcceleration = _standPeriodAcceleration;
	}

	public void setStandPeriodCoordinates(long _standPeriodCoordinates) {
		this._standPeriodCoordinates = _standPeriodCoordinates;
	}

	public void setStandPeriodCoordinatesCenterStand(
			long _standPeriodCoordinatesCenterStand) {
		this._standPeriodCoordinatesCenterStand = _standPeriodCoordinatesCenterStand;
	}

	public void setStandPeriodSavingCache(long _standPeriodSavingCache) {
		this._standPeriodSavingCache = _standPeriodSavingCache;
	}

	public void setStandPeriodFreshConfirmGps(long _standPeriodFreshConfirmGps) {
		this._standPeriodFreshConfirmGps = _standPeriodFreshConfirmGps;
	}

	public void setStandPeriodFreshConfirmNetwork(
			long _standPeriodFreshConfirmNetwork) {
		this._standPeriodFreshConfirmNetwork = _standPeriodFreshConfirmNetwork;
	}

	public void setStandPeriodDelayBreak45(long _standPeriodDelayBreak45) {
		this._standPeriodDelayBreak45 = _standPeriodDelayBreak45;
	}

	public void setStandSectorMaxAngle(double _standSectorMaxAngle) {
		this._standSectorMaxAngle = _standSectorMaxAngle;
	}

	public void setStandBreakDistance45(double _standBreakDistance45) {
		this._standBreakDistance45 = _standBreakDistance45;
	}

	/**
	 * resetStandBreakDistances overwrites this value, so a custom maximum must be set after
	 * setExperimental.
	 */
	public void setStandBreakDistanceMax(double _standBreakDistanceMax) {
		this._standBreakDistanceMax = _standBreakDistanceMax;
	}

	public void setStandBreakDistanceNetwork(double _standBreakDistanceNetwork) {
		this._standBreakDistanceNetwork = _standBreakDistanceNetwork;
	}
	
	public void setStandBreakDistanceNetworkInSector(double standBreakDistanceNetworkInSector){
		this._standBreakDistanceNetworkInSector = standBreakDistanceNetworkInSector;
	}
	
	/**
	 * Appends without sorting or checking for duplicates, so entries keep insertion order and a
	 * satellite count can appear twice.
	 */
	public void addStandBreakDistance(BreakDistance distance){
		this._standBreakDistances.add(distance);
	}
	
	public void removeAllStandBreakDistances(){
		this._standBreakDistances.clear();
	}
	
	public void setUsingSectors(boolean isUsingSectors){
		this._isUsingSectors = isUsingSectors;
	}
	
	/**
	 * Also clears and rebuilds the break distance list and the break distance maximum, dropping
	 * anything added or set before. Call it before adding custom break distances.
	 */
	public void setExperimental(boolean isExperimental){
		this._isExperimental = isExperimental;
		resetStandBreakDistances();
	}
	
	public void setStandCoordinateDispersionAsSpeed(double standCoordinateDispersionAsSpeed){
		this._standCoordinateDispersionAsSpeed = standCoordinateDispersionAsSpeed;
	}
	
	public void setStandAccelerationDispersion(double standAccelerationDispersion){
		this._standAccelerationDispersion = standAccelerationDispersion;
	}
	
	public void setSmoothBase(double smoothBase){
	   	this._smoothBase = smoothBase;
	}
	
	public void setMaxSmoothDistance(double maxSmoothDistance){
		this._maxSmoothDistance = maxSmoothDistance;
	}
	
	public void setFreqMaxAngle(double freqMaxAngle){
	   	this._freqMaxAngle = freqMaxAngle;
	}
	
	public void setFreqMaxSpeed(double freqMaxSpeed){
	   	this._freqMaxSpeed = freqMaxSpeed;
	}
	
	public void setFreqMaxTimeDiff(double freqMaxTimeDiff){
	   	this._freqMaxTimeDiff = freqMaxTimeDiff;
	}	
	
	public void setDiagK(double diagK){
		this._diagK = diagK;
	}
	
	public void setDiagS(double diagS){
		this._diagS = diagS;
	}
	
	public double getMaxAccuracy() {
		return _maxAccuracy;
	}

	public double getMaxHdop() {
		return _maxHdop;
	}

	public int getMinSatellites() {
		return _minSatellites;
	}

	public long getPeriodNoNetwork() {
		return _periodNoNetwork;
	}

	public long getPeriod() {
		return _period;
	}

	public long getPeriodNoNmea() {
		return _periodNoNmea;
	}

	public long getPeriodMissingNetwork() {
		return _periodMissingNetwork;
	}

	public double getMaxSpeed() {
		return _maxSpeed;
	}

	public long getMaxSpeedTime() {
		return _maxSpeedTime;
	}

	public double getMaxAcceleration() {
		return _maxAcceleration;
	}

	public long getStandPeriodAcceleration() {
		return _standPeriodAcceleration;
	}

	public long getStandPeriodCoordinates() {
		return _standPeriodCoordinates;
	}

	public long getStandPeriodCoordinatesCenterStand() {
		return _standPeriodCoordinatesCenterStand;
	}

	public long getStandPeriodSavingCache() {
		return _standPeriodSavingCache;
	}

	public long getStandPeriodFreshConfirmGps() {
		return _standPeriodFreshConfirmGps;
	}

	public long getStandPeriodFreshConfirmNetwork() {
		return _standPeriodFreshConfirmNetwork;
	}

	public long getStandPeriodDelayBreak45() {
		return _standPeriodDelayBreak45;
	}

	public double getStandSectorMaxAngle() {
		return _standSectorMaxAngle;
	}

	public double getStandBreakDistance45() {
		return _standBreakDistance45;
	}

	public double getStandBreakDistanceMax() {
		return _standBreakDistanceMax;
	}

	public double getStandBreakDistanceNetwork() {
		return _standBreakDistanceNetwork;
	}
	
	public double getStandBreakDistanceNetworkInSector(){
		return _standBreakDistanceNetworkInSector;
	}

	/**
	 * The index must run from 0 to getStandBreakDistancesCount() - 1, or ArrayList throws
	 * IndexOutOfBoundsException. With an empty list, every index throws.
	 */
	public BreakDistance getStandBreakDistance(int index){
		return _standBreakDistances.get(index);
	}
	
	public int getStandBreakDistancesCount(){
		return _standBreakDistances.size();
	}
	
	public boolean isUsingSectors(){
		return _isUsingSectors;
	}
	
	public boolean isExperimental(){
		return _isExperimental;
	}
	
	public double getStandCoordinateDispersionAsSpeed(){
		return _standCoordinateDispersionAsSpeed;
	}
	
	public double getStandAccelerationDispersion(){
		return _standAccelerationDispersion;
	}
	
	public double getSmoothBase(){
		return _smoothBase;
	}
	
	public double getMaxSmoothDistance(){
		return _maxSmoothDistance;
	}
	
	public double getFreqMaxAngle(){
		return _freqMaxAngle;
	}
	
	public double getFreqMaxSpeed(){
		return _freqMaxSpeed;
	}
	
	public double getFreqMaxTimeDiff(){
		return _freqMaxTimeDiff;
	}
	
	// linear from _freqMaxTimeDiff at angle 0 down to 1 at _freqMaxAngle
	public double getMinTimeDiff(double angle){
		// Angles above _freqMaxAngle all give 1, and at exactly _freqMaxAngle the formula also
		// gives 1, so the limit has no jump. With the defaults 15 and 10, angle 5 gives (1 - 15) /
		// 10 * 5 + 15 = 8. A negative angle yields more than _freqMaxTimeDiff.
		if (angle > _freqMaxAngle) return 1d;
		return (1 - _freqMaxTimeDiff) / _freqMaxAngle * angle + _freqMaxTimeDiff; 
	}
	
	// linear from 180 at speed 0 down to _freqMaxAngle at _freqMaxSpeed
	public double getMaxAngleDiff(double speed){
		// With the defaults 10 and 25, speed 12.5 gives (10 - 180) / 25 * 12.5 + 180 = 95. Speed
		// 25 gives exactly 10, matching the value returned above it, and speed 0 gives 180.
		if (speed > _freqMaxSpeed) return _freqMaxAngle;
		return (_freqMaxAngle - 180d) / _freqMaxSpeed * speed + 180d;
	}
	
	public double getDiagK(){
		return _diagK;
	}
	
	public double getDiagS(){
		return _diagS;
	}
	
	/**
	 * Each mode adds rows for 6, 7 and 8 satellites with accuracy bounds 20, 40 and 80. Normal
	 * mode uses distances 200, 150 and 100 with a maximum of 100. Experimental mode uses 250, 220
	 * and 200 with a maximum of 200. In both modes, more satellites map to a shorter distance.
	 */
	private void resetStandBreakDistances(){
		// Clearing first keeps repeated setExperimental calls from stacking duplicate rows.
		removeAllStandBreakDistances();
		if (!_isExperimental){
			addStandBreakDistance(new BreakDistance(6, 20d, 200d));
			addStandBreakDistance(new BreakDistance(7, 40d, 150d));
			addStandBreakDistance(new BreakDistance(8, 80d, 100d));
			setStandBreakDistanceMax(100d);
		}else{
			addStandBreakDistance(new BreakDistance(6, 20d, 250d));
			addStandBreakDistance(new BreakDistance(7, 40d, 220d));
			addStandBreakDistance(new BreakDistance(8, 80d, 200d));
			setStandBreakDistanceMax(200d);
		}
	}
	
	/**
	 * One row of the stand break distance table: a satellite count matched exactly, an upper
	 * accuracy bound, and the distance for that row.
	 */
	public static class BreakDistance{
		private int _satellites;
		private double _accuracy;
		private double _distance;
		
		public BreakDistance(int satellites, double accuracy, double distance){
			this._satellites = satellites;
			this._accuracy = accuracy;
			this._distance = distance;
		}
		
		public void setSatellites(int _satellites) {
			this._satellites = _satellites;
		}

		public void setAccuracy(double _accuracy) {
			this._accuracy = _accuracy;
		}

		public void setDistance(double _distance) {
			this._distance = _distance;
		}
		
		public int getSatellites() {
			return _satellites;
		}
		
		public double getAccuracy() {
			return _accuracy;
		}
		
		public double getDistance() {
			return _distance;
		}
		
		/**
		 * Exact match only, so with the default rows, 9 satellites fit none.
		 */
		public boolean fitSatellites(int satellites){
			return _satellites == satellites;
		}
		
		/**
		 * True when the given accuracy is at most the stored bound. For the row with bound 40,
		 * accuracies 35 and 40 fit while 45 does not.
		 */
		public boolean fitAccuracy(double accuracy){
			return _accuracy >= accuracy;
		}
	}
}
