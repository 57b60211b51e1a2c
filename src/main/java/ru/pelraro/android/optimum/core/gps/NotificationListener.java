/*
 * Turns coordinate updates into status messages for the position service, checked about once per
 * window. Each onUpdate remembers the latest non-null coordinate. Once 95% of the 15-second window
 * has passed since the last check, the window is classed as Available or Unavailable. Only a
 * change from the previous state starts PositionService with a message. The remembered coordinate
 * is then cleared and the clock restarted, so each window is judged only on its own updates.
 * onTimeout asks the service to update with no message.
 */
package ru.pelraro.android.optimum.core.gps;

import android.content.Context;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.gps.Coordinate;
import ru.pelraro.android.optimum.gps.ICoordinateListener;

public class NotificationListener implements ICoordinateListener {

	private static final long RECENT_PERIOD = 15000L;
	private static final double PERIOD_PRECISION = 0.95;

	private Coordinate _recentInPeriod;

	/**
	 * Starts as Undefined, which getState never returns, so the first window check always sends a
	 * message.
	 */
	private CoordinatesState _lastState = CoordinatesState.Undefined;
	private Context _context;
	private long _lastNotificationTime;

	public NotificationListener(Context context) {
		this._context = context;
		this._lastNotificationTime = System.currentTimeMillis();
	}

	@Override
	public boolean onUpdate(Coordinate coordinate) {
		if (coordinate != null)
			_recentInPeriod = coordinate;

		long time = System.currentTimeMillis();
		// allow little time precision
		if (time - _lastNotificationTime > RECENT_PERIOD * PERIOD_PRECISION) {
			CoordinatesState state = CoordinatesState.getState(_recentInPeriod);
			if (state != null && !_lastState.equals(state)) {
				_lastState = state;

				Bundle bundle = new Bundle();
				String message = _context.getString(state.textResId());
				bundle.putString("key_add_message", message);
				try {
					Logger.debug("ForegroundService", "startForegroundService PositionService_update from NotificationListener.onUpdate");
					// If the start throws IllegalStateException it is only logged. _lastState has
					// already been changed, so the same message is not sent again until the state
					// flips.
					ContextCompat.startForegroundService(_context, PositionService.getUpdateIntent(_context, bundle));
				} catch (IllegalStateException e){
					Logger.error(getClass().getSimpleName(), "PositionService start error: " + e.getMessage());
				}
			}
			_lastNotificationTime = time;
			// Cleared so that a window with no non-null coordinate is judged Unavailable.
			_recentInPeriod = null;
		}
		return false;
	}

	@Override
	public void onTimeout() {
		_context.startService(PositionService.getUpdateIntent(_context, null));
	}

	private enum CoordinatesState {
		/**
		 * The zero resource ids are never read, because Undefined is only the initial comparison
		 * value.
		 */
		Undefined(0, 0, 0),
		Unavailable(R.string.no_gps_coords, R.string.gps_coords_lost_text, R.drawable.ic_stat_gps_lost),
		Available(R.string.gps_coords_found, R.string.gps_coords_found_text, R.drawable.ic_stat_gps_found);

		private int _descriptionResId;
		private int _textResId;
		private int _iconId;

		CoordinatesState(int description, int textResId, int iconId) {
			this._descriptionResId = description;
			this._textResId = textResId;
			this._iconId = iconId;
		}

		public int textResId() {
			return _textResId;
		}

		@SuppressWarnings("unused")
		public int iconResId() {
			return _iconId;
		}

		public static CoordinatesState getState(Coordinate coordinate) {
			return coordinate == null ? Unavailable : Available;
		}
	}

}
