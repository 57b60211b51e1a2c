/*
 * Posts and cancels status-bar notifications on one fixed channel. The full
 * createBasicNotification builds an auto-cancelling notification with a title, a text and an
 * optional tap intent, makes sure the channel exists on Android O and later, then posts it under
 * the caller's id. The shorter overload posts with no tap intent, and cancelNotification removes a
 * notification by the same id.
 */
package ru.pelraro.android.optimum.core.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import androidx.core.app.NotificationCompat;

import ru.pelraro.android.optimum.core.R;

public class NotificationCreator {

    /**
     * Used both by the builder and by channel creation, so the two always match.
     */
    private static final String CHANNEL_ID = "basic";

    public static void createBasicNotification(Context context, int id,
            String title, String message, PendingIntent pendingIntent) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_action_warn)
                .setAutoCancel(true);

        builder.setContentTitle(title);
        builder.setContentText(message);
        // With a null intent the notification opens nothing when tapped.
        if (pendingIntent != null)
            builder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26; creating one that already exists keeps the user's
        // settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Posting again with the same id replaces the earlier notification.
        notificationManager.notify(id, builder.build());

    }
    
    public static void createBasicNotification(Context context, int id,
            String title, String message) {
        
        createBasicNotification(context, id, title, message, null);
    }

    public static void cancelNotification(Context context, int id) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The id must be the one used when the notification was posted.
        notificationManager.cancel(id);
    }

}
