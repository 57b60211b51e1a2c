/*
 * Reports whether the running build is debuggable by testing FLAG_DEBUGGABLE in the application's
 * info flags.
 */
package ru.pelraro.android.optimum.core.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Facts about the running application.
 */
public class AppHelper {

    /**
     * @return true for a debuggable build
     */
    public static boolean isDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
