/*
 * Foreground service that keeps an ongoing notification while position work runs, and tries to
 * come back whenever it is destroyed without being told to stop. Callers start it with
 * getStartIntent, change the notification text with getUpdateIntent and stop it with
 * getStopIntent; onStartCommand dispatches on the intent action. _shouldRestart is set in onCreate
 * and cleared only by the STOP action, and onDestroy reads it to either schedule a restart through
 * AlarmManager or broadcast INTENT_POSITION_SERVICE_KILLED locally. The static checks find the
 * service among the running services by class name.
 */
package ru.pelraro.android.optimum.core.gps;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.log.Logger;

public class PositionService extends Service {
	private static final String TAG = PositionService.class.getSimpleName();

	private static final String ACTION_STOP =
			PositionService.class.getName() + ".STOP";

	private static final String ACTION_UPDATE =
			PositionService.class.getName() + ".UPDATE";

	/**
	 * Extra read only from update intents; its text replaces the default notification text.
	 */
	private static final String KEY_ADD_MESSAGE = "key_add_message";

	/**
	 * Notification for ongoing background task.
	 * Identifier is unique within an app.
	 */
	private static final int ONGOING_NOTIFICATION_ID = 1001;

	private static final String NOTIFICATION_CHANNEL_ID = "position_service";

	public static final String INTENT_POSITION_SERVICE_KILLED =
			"intent_position_service_killed";

	/**
	 * Decides in onDestroy between restarting and announcing the kill; false only after a STOP
	 * command.
	 */
	private boolean _shouldRestart;

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service; binding is not supported.
		return null;
	}

	public static Intent getStartIntent(Context context) {
		// Carries no action, so onStartCommand posts a notification only if the service is not
		// already in the foreground.
		Intent intent = new Intent();
		intent.setClass(context, PositionService.class);
		return intent;
	}

	public static Intent getStopIntent(Context context) {
		Intent i = new Intent(ACTION_STOP);
		i.setClass(context, PositionService.class);
		return i;
	}

	/**
	 * Intent that starts the service (if needed) and refreshes its notification; the bundle's
	 * "key_add_message", when given, becomes the notification text.
	 */
	public static Intent getUpdateIntent(Context context, Bundle bundle) {
		Intent i = new Intent(ACTION_UPDATE);
		i.setClass(context, PositionService.class);
		if (bundle != null)
			i.putExtras(bundle);
		return i;
	}

	@Override
	public void onCreate() {
		Logger.debug(TAG, "Position service created");
		_shouldRestart = true;
	}

	@Override
	public void onDestroy() {
		Logger.debug(TAG, "Position service destroyed");
		if (_shouldRestart) {
			Intent iPositionService = new Intent(getBaseContext(), PositionService.class);
			iPositionService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// From Android O a foreground-service PendingIntent is needed to start a service from
			// the background; the restarted service then calls startForeground in onStartCommand.
			PendingIntent prIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
					? PendingIntent.getForegroundService(getBaseContext(), 0, iPositionService, 0)
					: PendingIntent.getService(getBaseContext(), 0, iPositionService, 0);

			AlarmManager alarmMgr = ((AlarmManager) getSystemService(Context.ALARM_SERVICE));
			// Cancelling first leaves at most one pending restart for this intent.
			alarmMgr.cancel(prIntent);
			// RTC fires about one second after destruction but does not wake a sleeping device.
			alarmMgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, prIntent);
		} else {
			// Reached only after a STOP command, letting in-app receivers know the service ended
			// on purpose.
			Intent broadcastIntent = new Intent(INTENT_POSITION_SERVICE_KILLED);
			LocalBroadcastManager.getInstance(PositionService.this).sendBroadcast(broadcastIntent);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.debug(TAG, "Received command id - %d", startId);

		String action = null;
		// A null intent is treated like a plain start command.
		if (intent != null) {
			action = intent.getAction();
		}

		if (action != null && ACTION_STOP.equals(action) ) {
			// Cleared before stopping so onDestroy broadcasts instead of scheduling a restart.
			_shouldRestart = false;
			stopForeground(true);	// this also cancels our notification
			// stopSelfResult stops only if startId is the most recent start request; otherwise the
			// service keeps running.
			stopSelfResult(startId);
			return START_NOT_STICKY;
		}
		else
		{
			// Not a STOP action - start service in a foreground mode

			// If we are already in a foreground mode (onStartCommand invoked when
			// user restarts app) then there will be no need to create a new notification.
			boolean update = ACTION_UPDATE.equals(action);
			// Plain starts skip the notification when already foreground, while updates always
			// rebuild it; update implies a non-null intent, so the extra read below needs no null
			// check.
			if (update || !isServiceRunningForeground(this)) {
				String text = update ? intent.getStringExtra(KEY_ADD_MESSAGE) : null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					// Channel creation is repeated on every post; creating an existing channel id
					// does not add a second channel.
					nm.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
							getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
				}
				Notification notification =
						new NotificationCompat.Builder(getBaseContext(), NOTIFICATION_CHANNEL_ID)
								.setSmallIcon(R.drawable.ic_stat_dish_signal)
								.setContentTitle(getString(R.string.app_name))
								.setContentText(text != null ? text : getString(R.string.notification_gps_process))
								.build();

				// Reusing ONGOING_NOTIFICATION_ID replaces the current notification rather than
				// adding another.
				startForeground(ONGOING_NOTIFICATION_ID, notification);
			}
		}
		// keep service running; the last intent is redelivered on restart
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Logger.debug(TAG, "Current task removed");

		// in order to prevent service from destroying do the following trick
		Intent iDummyActivity = new Intent(this, PositionDummyActivity.class);
		// A new task is needed because a Service has no task of its own to start an activity in.
		iDummyActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(iDummyActivity);

		super.onTaskRemoved(rootIntent);
	}

	public static boolean isServiceRunning(Context context) {
		ActivityManager.RunningServiceInfo service = getRunningServiceInfo(context);
		return service != null;
	}

	public static boolean isServiceRunningForeground(Context context) {
		ActivityManager.RunningServiceInfo service = getRunningServiceInfo(context);
		// Running but not in the foreground yields false.
		return service != null && service.foreground;
	}

	private static ActivityManager.RunningServiceInfo getRunningServiceInfo(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 50 entries are checked; on recent Android versions the list holds only
		// the caller's own services.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(50)) {
			if (PositionService.class.getName().equals(service.service.getClassName())) {
				return service;
			}
		}
		return null;
	}
}
