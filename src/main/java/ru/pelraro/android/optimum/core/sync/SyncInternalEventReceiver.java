/*
 * Dispatches "intent_sync_internal_event" broadcasts from the sync service by event type.
 * Initialization triggers a device identification check. Start, finish and missing-file events are
 * written to the action log. A device registration clears the active database's access code and
 * resets the authentication manager. Registration replaces any previous instance held in a static
 * field.
 */
package ru.pelraro.android.optimum.core.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.states.AuthenticationManager;
import ru.pelraro.android.optimum.logic.actionlog.ActionLog;
import ru.pelraro.android.optimum.logic.common.DeviceIdentificationUtils;
import ru.pelraro.android.optimum.logic.prefs.DatabaseController;
import ru.pelraro.android.optimum.sync.SyncService;

public class SyncInternalEventReceiver extends BroadcastReceiver {

    private static final String TAG = "SynchronizationInternalEventReceiver";

    private static SyncInternalEventReceiver _receiver;

    /**
     * Unregistering the previous instance first keeps a single receiver registered.
     */
    public static void updateReceiver(LocalBroadcastManager manager) {
        if (_receiver != null) {
            manager.unregisterReceiver(_receiver);
        }

        _receiver = new SyncInternalEventReceiver();
        manager.registerReceiver(_receiver, new IntentFilter("intent_sync_internal_event"));
        Logger.get().info("New synchronization receiver registered");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SyncService.InternalEventType event =
                (SyncService.InternalEventType)intent.getSerializableExtra("key_internal_event_type");
        // The message is used only for FileNotFound, as the name of the missed file entry.
        String message = intent.getStringExtra("key_message");

        // Event types without a case here are ignored.
        switch (event) {
            case SyncInitialized: {
                DeviceIdentificationUtils.check(context);
                break;
            }
            case SyncStarted: {
                ActionLog.logSyncStart();
                break;
            }
            case SyncFinishedSuccessful: {
                ActionLog.logSyncFinish(true);
                break;
            }
            case SyncFinishedUnsuccessful: {
                ActionLog.logSyncFinish(false);
                break;
            }
            case DeviceRegistered: {
                DatabaseController.DatabasePrefs db = DatabaseController.getActiveDatabase();
                // After registration the stored access code is set to an empty string before
                // AuthenticationManager is reset.
                db.setAccessCode("");
                AuthenticationManager.reset();
                break;
            }
            case FileNotFound: {
                ActionLog.logFileMissed(message);
                break;
            }
        }
    }
}
