/*
 * Starts Crashlytics crash reporting through Fabric for the application, and tags reports with the
 * user id and the app version as custom string keys.
 */
package ru.pelraro.android.optimum.core.util;

import android.app.Application;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class CrashlyticsHelper {
    private static final String KEY_APP_VER = "TARGET_APP_VERSION_NAME";
    private static final String KEY_USER_ID = "USER_ID";

    public static void init(Application application) {
        Fabric.with(application, new Crashlytics());
    }

    public static void initKeys(String userId, String appVersionName) {
        Crashlytics.setString(KEY_USER_ID, userId);
        Crashlytics.setString(KEY_APP_VER, appVersionName);
    }

}
