/*
 * Compares the modification times of crash files in the application's crash folder with a
 * timestamp kept in private preferences. clear stores the current time, after which only crash
 * files written later count as new. Both queries scan the folder again on each call, so they agree
 * with the files on disk at that moment.
 */
package ru.pelraro.android.optimum.core.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import ru.pelraro.android.optimum.OptimumApplication;

/**
 * Finds problems worth a support file: crash reports written by the application's
 * uncaught-exception handler since the last support file was made.
 */
public class ProblemDetector {

    private static final String PREFS_NAME = "problem_detector";
    private static final String KEY_CLEARED = "cleared_time";
    private static final String SUFFIX_CRASH = "_crash";

    /**
     * @return true when a crash happened after the last {@link #clear(Context)}
     */
    public static boolean isSupportCreateNeeded(Context context) {
        return hasNewCrashes(context);
    }

    /**
     * @return the part of the support file name that tells which problem was found; empty if none
     */
    public static String getWorkaroundSuffix(Context context) {
        return hasNewCrashes(context) ? SUFFIX_CRASH : "";
    }

    /**
     * Forgets the problems found so far (the support file with them has been made).
     */
    public static void clear(Context context) {
        getPrefs(context).edit().putLong(KEY_CLEARED, System.currentTimeMillis()).apply();
    }

    private static boolean hasNewCrashes(Context context) {
        // Before the first clear the stored value is 0, so every crash file found counts as new.
        long cleared = getPrefs(context).getLong(KEY_CLEARED, 0);
        // listFiles gives null when the folder is missing or unreadable, which is taken as no
        // crashes.
        File[] crashes = OptimumApplication.app().getPathCrash().listFiles();
        if (crashes == null)
            return false;

        for (File file : crashes) {
            // Strictly later than the clear: a file whose time equals the stored value is not new,
            // and files without the crash extension are ignored.
            if (file.getName().endsWith(OptimumApplication.EXTENSION_CRASH) && file.lastModified() > cleared)
                return true;
        }
        return false;
    }

    private static SharedPreferences getPrefs(Context context) {
        // The application context keeps the same preferences file whatever context the caller
        // passes.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
