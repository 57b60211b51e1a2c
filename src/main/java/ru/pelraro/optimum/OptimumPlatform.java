/*
 * Holds static state shared across the process: one connection settings object, the listener list,
 * the current credentials and a lazily created database helper. authenticate and synchronize each
 * gather that state into a new DatabaseContext. They hand it to a task along with the shared
 * dispatcher, which passes session start and end to every registered listener. A task gets the
 * credentials held when it is created, so a later setCredentials call assigns a new field value
 * that an already created task does not receive.
 */
package ru.pelraro.optimum;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.optimum.auth.Credentials;
import ru.pelraro.optimum.connection.ConnectionSettings;
import ru.pelraro.optimum.db.DbOpenHelper;
import ru.pelraro.optimum.schema.DeviceConfig;
import ru.pelraro.optimum.sync.DatabaseContext;
import ru.pelraro.optimum.sync.OfflineSyncTask;
import ru.pelraro.optimum.sync.SyncListener;
import ru.pelraro.optimum.sync.TableSyncTask;

/**
 * Entry point of the platform: connection settings, credentials, the platform database and the
 * sessions (authentication and synchronization of groups). Sessions are started on the main
 * thread; listeners are called on it.
 */
public final class OptimumPlatform {
    /**
     * The platform database is built and upgraded from this XML asset.
     */
    static final String SCHEME_ASSET = "optimum_platform.xml";
    static final String DATABASE_NAME = "optimum_platform.db";

    private static final ConnectionSettings connectionSettings = new ConnectionSettings();
    /**
     * Copy-on-write lets the dispatcher loop over the list while listeners register or unregister,
     * even from inside a callback, without a ConcurrentModificationException.
     */
    private static final List<OptimumPlatformListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Stays null until setCredentials is called, so a session started before that receives null.
     */
    private static Credentials credentials;
    /**
     * Created once by getDatabase while holding the class lock; this class never resets it.
     */
    private static DbOpenHelper dbHelper;

    /**
     * Passes the session events to every registered listener; group events have no listener.
     */
    private static final SyncListener dispatcher = new SyncListener() {
        @Override
        public void onSessionStart() {
            for (OptimumPlatformListener listener : listeners) {
                listener.onSessionStart();
            }
        }

        @Override
        public void onSessionEnd(@NonNull OptimumPlatformResult result) {
            for (OptimumPlatformListener listener : listeners) {
                listener.onSessionEnd(result);
            }
        }

        @Override
        public void onSynchronizationGroupStart(@NonNull String group) {
        }

        @Override
        public void onSynchronizationGroupEnd(@NonNull String group, boolean success) {
        }
    };

    private OptimumPlatform() {
    }

    @NonNull
    public static ConnectionParameters getConnectionParameters() {
        return connectionSettings;
    }

    public static void setCredentials(@NonNull Credentials value) {
        credentials = value;
    }

    public static void setDeviceReadableName(@NonNull Context context, String name) {
        DeviceConfig.setDeviceName(getDatabase(context), name);
    }

    public static void registerOptimumPlatformListener(@NonNull OptimumPlatformListener listener) {
        // The contains check stops the same listener from being added twice, so it never gets an
        // event twice, and unregister removes its single entry.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregisterOptimumPlatformListener(@NonNull OptimumPlatformListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts an authentication session.
     *
     * @param offlineAllowed whether the credentials of the last successful online
     *                       authentication are accepted when the server cannot be reached
     */
    public static void authenticate(@NonNull Context context, boolean offlineAllowed) {
        new OfflineSyncTask(createContext(context), dispatcher, credentials, offlineAllowed).execute();
    }

    /**
     * Starts a session that synchronizes the given groups (PLAT_Sync_Groups.group_name).
     */
    public static void synchronize(@NonNull Context context, @NonNull String... groups) {
        // The varargs array is wrapped in a fixed-size list. With no groups, the task receives an
        // empty list.
        new TableSyncTask(createContext(context), dispatcher, credentials, Arrays.asList(groups)).execute();
    }

    /**
     * The platform database, opened (created or upgraded from the scheme asset) on first use.
     */
    @NonNull
    public static synchronized SQLiteDatabase getDatabase(@NonNull Context context) {
        if (dbHelper == null) {
            // Only the application context is passed on, so the static helper never refers to a
            // short-lived Activity or Service.
            dbHelper = new DbOpenHelper(context.getApplicationContext(), SCHEME_ASSET, DATABASE_NAME, null);
        }
        // Because the method is synchronized, concurrent first calls share one helper instead of
        // racing to create two.
        return dbHelper.getWritableDatabase();
    }

    /**
     * Session data: the database, a new connection, the device identity and a writable directory
     * for the outgoing packets.
     */
    private static DatabaseContext createContext(@NonNull Context context) {
        // build() runs each time a session is created, so every session starts from the connection
        // settings as they stand at that moment.
        return new SyncContext(getDatabase(context), connectionSettings.build(),
                AndroidDeviceInfo.create(context), context.getCacheDir());
    }
}
