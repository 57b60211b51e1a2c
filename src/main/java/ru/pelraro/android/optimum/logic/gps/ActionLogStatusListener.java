/*
 * Writes device status changes (airplane mode, GPS, network, mobile data, Wi-Fi) to the action
 * log. Each is logged only when it differs from the last reported value.
 */
package ru.pelraro.android.optimum.logic.gps;

import ru.pelraro.android.optimum.gps.IStatusListener;
import ru.pelraro.android.optimum.logic.actionlog.ActionLog;

public class ActionLogStatusListener implements IStatusListener {

	/**
	 * -1 means not yet reported, so the first update of each kind is always logged; afterwards 1
	 * means on and 0 means off.
	 */
	int _airplaneMode = -1, 
		_gps = -1, 
		_network = -1, 
		_mobileData = -1, 
		_wifi = -1;
	
	
	@Override
	public void onGPSStatusUpdate(boolean enabled) {
		// Logged on every call without a duplicate check, unlike the other updates.
		ActionLog.logGPSEnabled(enabled);		
	}

	@Override
	public void onAirplaneModeUpdate(boolean enabled) {
		if (_airplaneMode != (enabled ? 1 : 0)) {
			_airplaneMode = enabled ? 1 : 0;
			
			ActionLog.logStatusAirplaneModChange(enabled);
		}		
	}

	@Override
	public void onGpsUpdate(boolean enabled) {
		if (_gps != (enabled ? 1 : 0)) {
			_gps = enabled ? 1 : 0;
			
			ActionLog.logStatusGpsChange(enabled);
		}
	}

	@Override
	public void onNetworkUpdate(boolean enabled) {
		if (_network != (enabled ? 1 : 0)) {
			_network = enabled ? 1 : 0;
			
			ActionLog.logStatusNetworkChange(enabled);
		}
	}

	@Override
	public void onMobileDataUpdate(boolean enabled) {
		if (_mobileData != (enabled ? 1 : 0)) {
			_mobileData = enabled ? 1 : 0;			
			
			ActionLog.logStatusMobileDataChange(enabled);
		}				
	}

	@Override
	public void onWifiUpdate(boolean enabled) {
		if (_wifi != (enabled ? 1 : 0)) {
			_wifi = enabled ? 1 : 0;			
			
			ActionLog.logStatusWifiChange(enabled);
		}		
	}

}
