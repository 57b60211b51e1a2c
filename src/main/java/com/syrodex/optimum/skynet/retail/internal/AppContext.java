/*
 * Holds the one application context in a static field for the whole client and hands out the
 * platform database for it; getDatabase asks OptimumPlatform on each call instead of keeping the
 * database.
 */
package com.syrodex.optimum.skynet.retail.internal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import ru.pelraro.optimum.OptimumPlatform;

/**
 * The application context given to OSERecognition and the platform database the engine data is
 * synchronized into.
 */
public final class AppContext {
    private static Context context;

    private AppContext() {
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context value) {
        context = value;
    }

    /**
     * Null until a context is set.
     */
    public static SQLiteDatabase getDatabase() {
        return context == null ? null : OptimumPlatform.getDatabase(context);
    }
}
