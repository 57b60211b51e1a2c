/*
 * Shows a status-bar notification telling whether GPS coordinates were received, refreshed no more
 * often than about every 14.25 seconds. Updates between refreshes only remember the latest
 * non-null coordinate. A timeout removes the notification.
 */
package ru.pelraro.android.optimum.logic.gps;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import ru.pelraro.android.optimum.gps.Coordinate;
import ru.pelraro.android.optimum.gps.ICoordinateListener;
import ru.pelraro.android.optimum.logic.R;

public class NotificationListener implements ICoordinateListener {

	public static final int NOTIFICATION_ID = 1;
	// 95% of updating period
	private static final double PERIOD_PRECISION = 0.95;
	
	// 15 secs
	private static final long RECENT_PERIOD = 15 * 1000;
	
	private NotificationManager _notificationManager;
	private Coordinate _recentInPeriod;
	private long _lastNotificationTime;
	private Context _context;
	
	public NotificationListener(Context context) {
		_context = context;
		_notificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
		_lastNotificationTime = 0;
	}
	
	@Override
	public boolean onUpdate(Coordinate coordinate) {
		if (coordinate != null) {
			_recentInPeriod = coordinate;
		}
		final long time = System.currentTimeMillis();
		
		// 15000 ms times 0.95 gives 14250 ms, so a refresh happens only once more than that has
		// passed since the last one. The initial time of 0 makes the first update always notify.
		if (time - _lastNotificationTime > RECENT_PERIOD * PERIOD_PRECISION) {

			// Graphics part
			
			CoordinatesState state = CoordinatesState.getState(_recentInPeriod);
			if (state != null) {
				PendingIntent contentIntent = PendingIntent.getActivity(_context, 0, new Intent(), 0);
				Notification.Builder builder = new Notification.Builder(_context);

				builder.setAutoCancel(true);
				builder.setTicker(_context.getString(R.string.app_name));
				builder.setContentTitle(_context.getString(R.string.app_name));
				builder.setContentText(_context.getString(state.textResId()));
				builder.setSmallIcon(state.iconResId());
				builder.setContentIntent(contentIntent);

				// Builder.build() is available from Jelly Bean on; older versions use
				// getNotification().
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
					_notificationManager.notify(NOTIFICATION_ID, builder.getNotification());
				else
					_notificationManager.notify(NOTIFICATION_ID, builder.build());
			}

			// Internal part
			_lastNotificationTime = time;
			// Cleared so the next notification reflects only coordinates seen in its own window;
			// if none arrives, it shows Unavailable.
			_recentInPeriod = null;
			
		}
			
		return false;
	}
	
	@Override
	public void onTimeout() {
		// Uses the same id as onUpdate, so the notification shown there is the one removed.
		_notificationManager.cancel(NOTIFICATION_ID);
	}

}
