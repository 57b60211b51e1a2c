/*
 * Turns sync progress broadcasts into one status notification. The event type picks a started,
 * success or error message, and an optional session-title postfix is appended in parentheses.
 * Tapping the notification opens the session messages list for the broadcast's session id. The id
 * is fixed at 2, so each new event replaces the previous notification, and the channel is created
 * lazily on the first broadcast an instance receives.
 */
package ru.pelraro.android.optimum.core.sync;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.SessionMessagesListActivity;
import ru.pelraro.android.optimum.sync.SynchronizationService;

public class SynchronizationStatusReceiver extends BroadcastReceiver {
    public static final int NOTIFICATION_ID = 2;
    /**
     * Cached per receiver instance; holds "" below Android O, where channels do not exist.
     */
    private String _channelId = null;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final Intent notifyIntent = new Intent(context, SessionMessagesListActivity.class);
        notifyIntent.setFlags(notifyIntent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final Bundle args = new Bundle();
        // The session id goes into a Bundle stored under KEY_BUNDLE, and is -1 when the broadcast
        // carries none.
        args.putLong("key_session_id", intent.getLongExtra("key_session_id", -1));
        String sessionTitlePostfix = intent.getStringExtra("key_session_title_postfix");
        notifyIntent.putExtra("KEY_BUNDLE", args);
        // FLAG_CANCEL_CURRENT with the fixed request code 0 replaces any earlier pending intent,
        // so tapping the notification opens the newest session's messages.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        final SynchronizationService.EventType event = (SynchronizationService.EventType) intent.
                getSerializableExtra("key_event_type");
        final String message;

        // The key_event_type extra must be present, because switching on a null enum throws
        // NullPointerException; every value other than Started and Success shows the error text.
        switch (event) {
            case Started: {
                message =
                        context.getString(R.string.sync_status_process) + getFormattedPostfix(sessionTitlePostfix);
                break;
            }
            case Success: {
                message =
                        context.getString(R.string.sync_success) + getFormattedPostfix(sessionTitlePostfix);
                break;
            }
            default: {
                message =
                        context.getString(R.string.sync_error) + getFormattedPostfix(sessionTitlePostfix);
                break;
            }
        }

        if (_channelId == null) {
            _channelId = createNotificationChannel(context, this.getClass().getSimpleName());
        }
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, _channelId);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setTicker(context.getString(R.string.app_name));
        notificationBuilder.setContentTitle(context.getString(R.string.sync_activity_header));
        notificationBuilder.setContentText(message);
        notificationBuilder.setSmallIcon(R.drawable.ic_sync_merge);
        notificationBuilder.setContentIntent(pendingIntent);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    private String getFormattedPostfix(String sessionTitlePostfix) {
        // Example: "Route 5" gives " (Route 5)", while null or a whitespace-only string gives "".
        return "" +
                (sessionTitlePostfix == null || sessionTitlePostfix.isBlank()
                        ? ""
                        : " (" + sessionTitlePostfix + ")");
    }

    private String createNotificationChannel(Context context, String channelName) {
        // Below Android O the channel id "" is returned and NotificationCompat ignores it;
        // otherwise the channel id equals the given name, here the receiver's simple class name,
        // with low importance.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return "";

        NotificationChannel chan =
                new NotificationChannel(channelName, context.getString(R.string.sync_activity_header), NotificationManager.IMPORTANCE_LOW);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);
        return channelName;
    }
}
