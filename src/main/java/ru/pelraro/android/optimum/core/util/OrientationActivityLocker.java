/*
 * Pins the activity to whichever of the four fixed orientations matches how the screen is turned
 * now, and later hands the choice back to the system. Call lockScreenOrientation before the long
 * work and unlockScreenOrientation after it, because the lock otherwise stays in force.
 */
package ru.pelraro.android.optimum.core.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;

/**
 * Keeps the screen in its current orientation while a long operation runs, so that the activity
 * is not recreated under it.
 */
public class OrientationActivityLocker {

    public static void lockScreenOrientation(Activity activity) {
        if (activity == null) {
            return;
        }
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        boolean landscape = activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        // Rotation 180 or 270 is read as the reversed form of the current orientation, so a
        // landscape screen at ROTATION_270 is locked to reverse landscape and does not flip when
        // the lock is applied.
        boolean reversed = rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270;
        if (landscape) {
            activity.setRequestedOrientation(reversed
                    ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(reversed
                    ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static void unlockScreenOrientation(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
