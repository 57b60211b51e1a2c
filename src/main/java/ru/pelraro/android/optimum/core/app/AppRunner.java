/*
 * Two static helpers. stopApplication closes the application in a fixed order: it marks the exit,
 * stops GPS and the visit duration service, finishes the task's screens and optionally ends the
 * process. isApplicationInBackground looks up this process among the running processes and reports
 * whether it is not in the foreground.
 */
package ru.pelraro.android.optimum.core.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.services.VisitDurationService;
import ru.pelraro.android.optimum.core.states.AppExitExtension;
import ru.pelraro.android.optimum.core.states.DatabaseManager;
import ru.pelraro.android.optimum.core.states.Services;

/**
 * Leaving the application and finding out whether it is in front of the user.
 */
public class AppRunner {

    private static final String TAG = "AppRunner";

    public static void stopApplication(Activity activity) {
        stopApplication(activity, false);
    }

    /**
     * Marks the exit (the services stopped here are started again on the next resume, see
     * {@link AppExitExtension}), stops GPS and closes every screen of the task.
     *
     * @param killProcess also ends the process
     */
    public static void stopApplication(Activity activity, boolean killProcess) {
        // A null activity means nothing to finish, so not even the exit is marked.
        if (activity == null)
            return;

        Logger.info(TAG, "Application exit requested");
        AppExitExtension.onExit();

        DatabaseManager databaseManager = Services.getDatabaseManager();
        if (databaseManager != null) {
            databaseManager.shutDownGPS(false);
        }
        activity.stopService(new Intent(activity, VisitDurationService.class));

        // finishAffinity closes this activity and the ones below it in the task that share its
        // affinity; killing the process comes only after this.
        activity.finishAffinity();

        if (killProcess) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * @return true when no screen of the application is in the foreground
     */
    public static boolean isApplicationInBackground(Context context) {
        if (context == null)
            return true;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null)
            return true;

        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == pid) {
                // Only IMPORTANCE_FOREGROUND counts as in front, so a visible but unfocused
                // process is reported as background.
                return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // A process list that lacks this process is also treated as background.
        return true;
    }
}
