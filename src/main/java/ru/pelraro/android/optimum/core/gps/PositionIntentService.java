/*
 * Runs on IntentService's worker thread and acts on a request code carried in the intent. It asks
 * PositionService to update, passing a bundle key that marks a permission or battery notice. It
 * then closes system dialogs. On Android 6.0 and later it opens the matching settings screen: app
 * details for the permission code, battery optimization settings for the battery code. Intents
 * without a known code are ignored.
 */
package ru.pelraro.android.optimum.core.gps;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import ru.pelraro.android.optimum.core.log.Logger;

public class PositionIntentService extends IntentService {
    public static final int CODE_INVALID = -1;
    public static final int CODE_PERMISSION = 101;
    public static final int CODE_BATTERY = 102;
    public static final String KEY_CODE = "key_code";
    public PositionIntentService() {
        super(null);
    }

    /**
     * Creates an IntentService. Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public PositionIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // A missing extra yields CODE_INVALID, and such an intent does nothing at all.
            int code = intent.getIntExtra(KEY_CODE, CODE_INVALID);
            if (code != CODE_INVALID) {
                Bundle bundle = new Bundle();
                switch (code) {
                    // Only the presence of the key signals which notice to show; its value is
                    // null. Codes other than the two known ones leave the bundle empty.
                    case CODE_PERMISSION: bundle.putString("key_permission_message", null);
                        break;
                    case CODE_BATTERY: bundle.putString("key_battery_message", null);
                        break;
                }
                Logger.debug("ForegroundService", "startForegroundService PositionService_update from PositionIntentService.onHandleIntent");
                ContextCompat.startForegroundService(this, PositionService.getUpdateIntent(getApplicationContext(), bundle));

                // Closes open system dialogs such as the notification shade, so the settings
                // screen opened next is in front.
                sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

                // The battery optimization settings action exists only from API 23, so older
                // devices stop after the service update.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent startIntent = new Intent();
                    switch (code) {
                        case CODE_PERMISSION:
                            startIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            startIntent.setData(Uri.parse("package:" + getPackageName()));
                            // NEW_TASK is needed because the activity is started from a service
                            // context rather than from an activity.
                            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            break;
                        case CODE_BATTERY:
                            startIntent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            break;
                    }

                    startActivity(startIntent);
                }
            }
        }
    }
}
