/*
 * Serializable holder of the state that a coordinate filter carries between fixes: a list of
 * recent coordinates, stand-by flags for coordinates, network and GPS, the last network and GPS
 * times, a stand coordinate, a stand center with its count, and the previous coordinate. It does
 * no computing. Each getter and setter reads or writes one field directly, so callers see and
 * change the live objects.
 */
package ru.pelraro.android.optimum.gps.core.filters;

import java.io.Serializable;
import java.util.LinkedList;

import ru.pelraro.android.optimum.gps.core.CoreCoordinate;

public class FiltrationCache implements Serializable{
	private LinkedList<CoreCoordinate> _coordinates;
	private boolean 			_isStandByCoordinates;
	private long 				_lastNetworkTime;
	private long 				_lastGpsTime;
	private boolean 			_isStandByNetwork;
	private boolean 			_isStandByGps;
	private CoreCoordinate 		_standCoordinate;
	private CoreCoordinate 		_standCenterCoordinate;
	private int 		 		_standCenterCount;
	private CoreCoordinate 		_prevCoordinate;
	
	/**
	 * Fixed so that a serialized cache stays readable by this class while the id is unchanged.
	 * Changing the id makes earlier serialized data fail to load.
	 */
	private static final long serialVersionUID = 7968855148948613581L;
	
	/**
	 * Starts with an empty list, times of 0 and all flags false. The stand, stand center and
	 * previous coordinates stay null and the center count is 0, so readers must allow for null.
	 */
	public FiltrationCache(){
		_coordinates = new LinkedList<CoreCoordinate>();
		_isStandByCoordinates = false;
		_lastNetworkTime = 0;
		_lastGpsTime = 0;
		_isStandByNetwork = false;
		_isStandByGps = false;
	}
	
	public FiltrationCache(LinkedList<CoreCoordinate> coordinates, boolean isStandByCoordinates, long lastNetworkTime,
			long lastGpsTime, boolean isStandByNetwork, boolean isStandByGps, 
			CoreCoordinate standCoordinate, CoreCoordinate standCenterCoordinate, 
			int standCenterCount, CoreCoordinate prevCoordinate){
		_coordinates = new LinkedList<CoreCoordinate>();
		// The caller's list is stored as is, not copied, so the caller and this cache share it. A
		// null list is accepted too.
		_coordinates = coordinates;
		_isStandByCoordinates = isStandByCoordinates;
		_lastNetworkTime = lastNetworkTime;
		_lastGpsTime = lastGpsTime;
		_isStandByNetwork = isStandByNetwork;
		_isStandByGps = isStandByGps;
		_standCoordinate = standCoordinate;
		_standCenterCoordinate = standCenterCoordinate;
		_standCenterCount = standCenterCount;
		_prevCoordinate = prevCoordinate;
	}
	
	/**
	 * Returns the stored list itself, so adding or removing coordinates on it changes this cache's
	 * state.
	 */
	public LinkedList<CoreCoordinate> getCoordinates() {
		return _coordinates;
	}
	public void setCoordinates(LinkedList<CoreCoordinate> coordinates) {
		_coordinates = coordinates;
	}
	public boolean isStandByCoordinates() {
		return _isStandByCoordinates;
	}
	public void setStandByCoordinates(boolean isStandByCoordinate) {
		this._isStandByCoordinates = isStandByCoordinate;
	}
	public long getLastNetworkTime() {
		return _lastNetworkTime;
	}
	public void setLastNetworkTime(long lastNetworkTime) {
		_lastNetworkTime = lastNetworkTime;
	}
	public long getLastGpsTime() {
		return _lastGpsTime;
	}
	public void setLastGpsTime(long lastGpsTime) {
		_lastGpsTime = lastGpsTime;
	}
	public boolean isStandByNetwork() {
		return _isStandByNetwork;
	}
	public void setStandByNetwork(boolean isStandByNetwork) {
		_isStandByNetwork = isStandByNetwork;
	}
	public boolean isStandByGps() {
		return _isStandByGps;
	}
	public void setStandByGps(boolean isStandByGps) {
		_isStandByGps = isStandByGps;
	}
	public CoreCoordinate getStandCoordinate() {
		return _standCoordinate;
	}
	public void setStandCoordinate(CoreCoordinate standCoordinate) {
		_standCoordinate = standCoordinate;
	}
	public CoreCoordinate getStandCenterCoordinate() {
		return _standCenterCoordinate;
	}
	public void setStandCenterCoordinate(CoreCoordinate standCenterCoordinate) {
		_standCenterCoordinate = standCenterCoordinate;
	}
	public int getStandCenterCount() {
		return _standCenterCount;
	}
	public void setStandCenterCount(int standCenterCount) {
		_standCenterCount = standCenterCount;
	}
	public CoreCoordinate getPrevCoordinate() {
		return _prevCoordinate;
	}
	public void setPrevCoordinate(CoreCoordinate prevCoordinate) {
		_prevCoordinate = prevCoordinate;
	}
	
}
