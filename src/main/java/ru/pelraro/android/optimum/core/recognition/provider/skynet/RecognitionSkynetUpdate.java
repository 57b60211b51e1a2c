/*
 * Starts an update of the recognition engine model and tracks whether it is running. update checks
 * an in-memory flag, the credentials and two runtime permissions. It then sets that flag and a
 * persisted preference before calling OSERecognition.update, which reports through a callback. The
 * callback clears both flags and forwards the error to whatever listener sListener holds at that
 * moment, so setListener can change the receiver while an update runs. isInProcess uses the
 * preference to detect an update that was started but not finished, also across a process restart.
 * getCredentials builds the token, host and port from agent attributes.
 */
package ru.pelraro.android.optimum.core.recognition.provider.skynet;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.syrodex.optimum.skynet.retail.OSEError;
import com.syrodex.optimum.skynet.retail.OSEIEngineListener;
import com.syrodex.optimum.skynet.retail.OSERecognition;

import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.prefs.DatabaseController;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Helper class for update skynet-recognition model
 */
public class RecognitionSkynetUpdate {

    // region CONSTANTS
    /* default network timeout */
    private static final int TIMEOUT = 20;

    private static final String TAG = "RecognitionSkynetUpdate";

    /* флаг начатого и не завершённого обновления (переживает перезапуск приложения) */
    private static final String KEY_IN_PROCESS = "SkynetUpdateInProcess";

    // endregion

    public static volatile boolean IsUpdating = false;

    /**
     * Read by the done callback, possibly on another thread; volatile makes the latest setListener
     * value visible there.
     */
    private static volatile OSEIEngineListener sListener;

    public static boolean isUpdating() {
        return IsUpdating;
    }

    /**
     * Слушатель окончания текущего обновления.
     */
    public static void setListener(OSEIEngineListener listener) {
        // Setting null stops forwarding of the result; the update itself continues.
        sListener = listener;
    }

    /**
     * Обновление было начато ранее (в том числе до перезапуска приложения) и не завершено.
     */
    public static boolean isInProcess(@NonNull Context context) {
        // False while this process runs an update. True only when the preference is still set
        // without the in-memory flag, for example after the process ended before done ran.
        return !IsUpdating && PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_IN_PROCESS, false);
    }

    // function getCredentials returns Credentials
    public static Credentials getCredentials() {
        // The host is split at its last colon, so "host:8080" gives ip "host" and port 8080. With
        // no colon, or with a colon at index 0, ip is the whole string and port stays 0, which
        // isValid rejects.
        String key = Persons.getAgentAttributeString(Attributes.ID.ATTR_IC_TOKEN, null);
        String url = Persons.getAgentAttributeString(Attributes.ID.ATTR_IC_HOST, null);
        String ip = url;
        int port = 0;
        if (url != null && url.trim().length() > 0) {
            int pos = url.lastIndexOf(":");
            if (pos > 0) {
                ip = url.substring(pos + 1);
                port = Convert.toInteger(ip);
                ip = url.substring(0, pos);
            }
        }

        return new Credentials(key, ip, port);
    }

    /**
     * Returns 0 when the update is started or already running, 1 for invalid credentials,
     * 2 for missing permissions, 3 for a security error, 4 for another error.
     */
    public static int update(@NonNull final Context context, @NonNull Credentials info, final OSEIEngineListener listener) {
        // A call during a running update returns 0 and its listener is not registered; use
        // setListener to receive that result.
        if (IsUpdating) {
            return 0;
        }

        if (!info.isValid()) {
            return 1;
        }

        // Both permissions must be granted; missing either returns 2 before any flag is set.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            Logger.debug(TAG, "Skynet model cannot be updated - permissions READ_EXTERNAL_STORAGE or READ_PHONE_STATE are not granted");
            return 2;
        }


        // The flag is set before the asynchronous call and cleared in the done callback, or when
        // the call throws.
        IsUpdating = true;
        // The listener is stored before the call, so a callback that arrives early still finds it.
        sListener = listener;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_IN_PROCESS, true).apply();

        Logger.debug(TAG, "Start Skynet update");

        String trackName = Persons.getAgent().name();

        // The active database's network timeout replaces the default of 20 when a database is
        // active.
        int timeoutConfig = TIMEOUT;
        DatabaseController.DatabasePrefs currentDb = DatabaseController.getActiveDatabase();
        if (currentDb != null) {
            timeoutConfig = currentDb.getNetworkTimeout();
        }
        try {
            OSERecognition.setApplicationContext(context);

            OSERecognition.update(info.getApiKey(), info.getIp(), info.getPort(), trackName, timeoutConfig, new OSEIEngineListener() {
                @Override
                public void done(OSEError error) {
                    Logger.debug(TAG, "Skynet update finished. Error: " + error);
                    // Both flags are cleared before the listener runs, so the listener can start a
                    // new update.
                    IsUpdating = false;
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_IN_PROCESS, false).apply();
                    OSEIEngineListener current = sListener;
                    if (current != null) {
                        current.done(error);
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, "Skynet update setApplicationContext error:", e);
            IsUpdating = false;
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_IN_PROCESS, false).apply();
            // Only a SecurityException maps to 3; any other exception maps to 4.
            return e instanceof SecurityException ? 3 : 4;
        }
        // 0 means an update was started or is already running, not that it has finished.
        return 0;
    }

    /**
     * Data class to provide credentials for update recognition module(engine)
     */
    public static class Credentials {

        // region FIELDS
        private String apiKey;
        private String ip;
        private int port;
        // endregion

        public Credentials(String key, String ip, int port) {
            this.apiKey = key;
            this.ip = ip;
            this.port = port;
        }

        public String getApiKey() {
            return apiKey;
        }

        public String getIp() {
            return ip;
        }

        public int getPort() {
            return port;
        }

        /**
         * Requires a non-null key and ip and a non-zero port; empty strings still pass.
         */
        public boolean isValid() {
            if (apiKey == null) {
                return false;
            }
            if (ip == null) {
                return false;
            }
            return port != 0;
        }
    }
}
