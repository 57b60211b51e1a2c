/*
 * Keeps a notification with a running clock for the visit VisitController reports as started.
 * checkVisitStarted starts or stops the service from that state; each start command rebuilds and
 * reposts the notification, and destroying the service removes it.
 */
package ru.pelraro.android.optimum.core.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.VisitController;

/**
 * Shows how long the open visit lasts (an ongoing notification with a running clock from the
 * visit's begin). It is stopped with the rest of the background work on exit and started again
 * by {@link #checkVisitStarted(Context)}.
 */
public class VisitDurationService extends Service {

    private static final String TAG = "VisitDurationService";
    private static final String CHANNEL_ID = "VisitDurationService";
    /**
     * Shared by notify and cancel so onDestroy removes exactly the posted notification.
     */
    private static final int NOTIFICATION_ID = 7301;

    /**
     * Starts the service when a visit is open, stops it otherwise.
     */
    public static void checkVisitStarted(Context context) {
        Intent intent = new Intent(context, VisitDurationService.class);
        if (VisitController.getInstance().getStarted() != null) {
            // Starting an already running service calls onStartCommand again, which refreshes the
            // notification.
            context.startService(intent);
        } else {
            context.stopService(intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Visit visit = VisitController.getInstance().getStarted();
        if (visit == null) {
            // The visit may have closed between checkVisitStarted and this call; then the service
            // stops itself.
            stopSelf();
            // NOT_STICKY: the system does not recreate the service after killing the process;
            // checkVisitStarted has to start it again.
            return START_NOT_STICKY;
        }

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return START_NOT_STICKY;
        }
        // Notification channels exist from Android O; creating an existing channel again changes
        // nothing, so repeating it on every start is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }

        Person client = Persons.getClient(visit.getClientId());
        // A client that is not found gives a notification without text.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_recent_history)
                .setContentTitle(getString(R.string.client))
                .setContentText(client != null ? client.getShortName() : null)
                .setOngoing(true)
                .setUsesChronometer(true);
        // The chronometer counts from the visit's begin; without a begin date it counts from when
        // the notification was built.
        if (visit.getDateBegin() != null) {
            builder.setWhen(visit.getDateBegin().getTime());
        }
        Notification notification = builder.build();
        manager.notify(NOTIFICATION_ID, notification);
        Logger.info(TAG, "Visit to client %d is open", visit.getClientId());
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // The ongoing notification cannot be swiped away by the user, so it is removed here.
            manager.cancel(NOTIFICATION_ID);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}
