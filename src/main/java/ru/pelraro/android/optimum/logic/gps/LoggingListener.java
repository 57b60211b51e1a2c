/*
 * Records coordinate updates in the action log. Transitions between having and lacking a fix are
 * logged when they happen, and the fix and GPS-enabled status are logged on every update.
 */
package ru.pelraro.android.optimum.logic.gps;

import ru.pelraro.android.optimum.gps.Coordinate;
import ru.pelraro.android.optimum.gps.ICoordinateListener;
import ru.pelraro.android.optimum.logic.actionlog.ActionLog;
import ru.pelraro.android.optimum.logic.states.Services;

public class LoggingListener implements ICoordinateListener {
	
	private Coordinate _recent;
	
	@Override
	public boolean onUpdate(Coordinate coordinate) {
		
		writeToActionLog(coordinate, Services.getPositionManager().isGpsEnabled());
		// Saved after logging so the next call compares against this update when detecting a lost
		// or found fix.
		_recent = coordinate;
		return false;
	}
	
	private void writeToActionLog(Coordinate coordinate, boolean isGpsEnabled) {
		
		if (_recent == null && coordinate != null)
			ActionLog.logGPSCoordsLostOrFound(true);
		if (_recent != null && coordinate == null)
			ActionLog.logGPSCoordsLostOrFound(false);

		ActionLog.logGPSStatus(coordinate != null, isGpsEnabled);
	}
	
	@Override
	public void onTimeout() {
	}

}
