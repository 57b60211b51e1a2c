/*
 * Stand-in for Crashlytics (com.crashlytics.android), which no Maven registry serves.
 * Written from the calls of this project only: keeps the crash-report keys in memory and writes
 * them to the log; reports nothing to any server.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";
    private static final Map<String, String> _keys = new LinkedHashMap<String, String>();

    @Override
    protected void onStart(Context context) {
        Log.i(TAG, "crash reporting kept local");
    }

    public static void setString(String key, String value) {
        synchronized (_keys) {
            _keys.put(key, value);
        }
        Log.i(TAG, key + "=" + value);
    }
}
