/*
 * Turns "intent_sync_status_changed" broadcasts into a system notification. Only Error and Success
 * event types produce one, with matching text. Tapping it opens SessionMessagesListActivity for
 * the session ID carried by the broadcast. Registration replaces any previous instance held in a
 * static field.
 */
package ru.pelraro.android.optimum.core.sync;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.SessionMessagesListActivity;
import ru.pelraro.android.optimum.core.util.NotificationCreator;
import ru.pelraro.android.optimum.sync.SyncService;

public class SyncStatusReceiver extends BroadcastReceiver {
    /**
     * A fixed ID makes each new status notification replace the previous one instead of stacking.
     */
    public static final int NOTIFICATION_ID = 2;

    private static SyncStatusReceiver _receiver;

    public static void updateReceiver(LocalBroadcastManager manager) {
        if (_receiver != null) {
            manager.unregisterReceiver(_receiver);
        }

        _receiver = new SyncStatusReceiver();
        manager.registerReceiver(_receiver, new IntentFilter("intent_sync_status_changed"));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent notificationIntent = new Intent(context, SessionMessagesListActivity.class);
        // CLEAR_TOP makes an existing instance of the list activity come to the front, finishing
        // activities above it.
        notificationIntent.setFlags(notificationIntent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);


        Bundle data = new Bundle();
        // The session ID defaults to -1 when absent and is passed nested in a bundle under
        // "KEY_BUNDLE".
        data.putLong("key_session_id", intent.getLongExtra("key_session_id", -1L));
        notificationIntent.putExtra("KEY_BUNDLE", data);

        // With request code 0 and FLAG_CANCEL_CURRENT, any earlier pending intent is cancelled and
        // replaced, so the notification opens the latest session.
        PendingIntent pendingIntent = PendingIntent.getActivity(
            context,
            0,
            notificationIntent,
            PendingIntent.FLAG_CANCEL_CURRENT);


        SyncService.EventType event = (SyncService.EventType) intent.getSerializableExtra("key_event_type");
        String msg;
        switch (event) {
            case Error:
                msg = context.getString(R.string.sync_error);
                break;
            case Success:
                msg = context.getString(R.string.sync_success);
                break;
            // Other event types return here and show no notification.
            default:
                return;
        }


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationCreator.CHANNEL_ID);
        // Auto-cancel removes the notification once it is tapped.
        builder.setAutoCancel(true);
        builder.setTicker(context.getString(R.string.app_name));
        builder.setContentTitle(context.getString(R.string.sync_activity_header));
        builder.setContentText(msg);
        builder.setSmallIcon(R.drawable.ic_sync_merge);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();

        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.notify(NOTIFICATION_ID, notification);
    }
}
