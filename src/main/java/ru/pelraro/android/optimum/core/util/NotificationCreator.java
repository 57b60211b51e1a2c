package ru.pelraro.android.optimum.core.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import androidx.core.app.NotificationCompat;

import ru.pelraro.android.optimum.core.R;

public class NotificationCreator {

    /**
     * Posting with an id already shown replaces that notification; the same id cancels it.
     */
    public static void createBasicNotification(Context context, int id,
            String title, String message, PendingIntent pendingIntent) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_action_warn)
                .setAutoCancel(true);

        builder.setContentTitle(title);
        builder.setContentText(message);
        // Without a pending intent the notification does nothing on tap but still auto-cancels.
        if (pendingIntent != null)
            builder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(id, builder.build());

    }
    
    /**
     * Variant with no action on tap.
     */
    public static void createBasicNotification(Context context, int id,
            String title, String message) {
        
        createBasicNotification(context, id, title, message, null);
    }

    public static void cancelNotification(Context context, int id) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

}
