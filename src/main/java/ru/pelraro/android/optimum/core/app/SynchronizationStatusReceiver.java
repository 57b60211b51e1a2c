/*
 * Shows the status of a synchronization as a single notification. Tapping it opens
 * SessionMessagesListActivity for the session id taken from the broadcast. The event type chooses
 * the text: in progress, success, or a generic error.
 */
package ru.pelraro.android.optimum.core.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.SessionMessagesListActivity;
import ru.pelraro.android.optimum.sync.SynchronizationService;

public class SynchronizationStatusReceiver extends BroadcastReceiver {

    /**
     * One fixed id, so each new status replaces the previous notification instead of adding
     * another.
     */
    public static final int NOTIFICATION_ID = 2;

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent activityIntent = new Intent(context, SessionMessagesListActivity.class);
        // CLEAR_TOP is added while any flags already on the intent are kept.
        activityIntent.setFlags(activityIntent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle b = new Bundle();
        // The session id defaults to -1 when the extra is missing, and is passed wrapped in a
        // Bundle under "KEY_BUNDLE".
        b.putLong("key_session_id", intent.getLongExtra("key_session_id", -1L));
        activityIntent.putExtra("KEY_BUNDLE", b);
        // With request code 0 and FLAG_CANCEL_CURRENT, the earlier pending intent is cancelled and
        // replaced, so a tap delivers the latest session id.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        SynchronizationService.EventType eventType = (SynchronizationService.EventType) intent
                .getSerializableExtra("key_event_type");

        String message = "";

        // Only Started and Success have their own text; every other event type shows the error
        // text.
        switch (eventType) {
        case Started:
            message = context.getString(R.string.sync_in_progress);
            break;
        case Success:
            message = context.getString(R.string.sync_success);
            break;
        default:
            message = context.getString(R.string.sync_error);
            break;
        }

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder notificationBuilder = new Notification.Builder(context);
        // Auto-cancel removes the notification once it is tapped.
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setTicker(context.getString(R.string.app_name));
        notificationBuilder.setContentTitle(context.getString(R.string.sync_activity_header));
        notificationBuilder.setContentText(message);
        notificationBuilder.setSmallIcon(R.drawable.optimum);
        notificationBuilder.setContentIntent(pendingIntent);

        // Notification.Builder.build() exists only from Jelly Bean on, so older versions use
        // getNotification.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.getNotification());
        } else {
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }
    }
}
