/*
 * updateReceiver replaces any earlier instance registered for "intent_sync_internal_event", and
 * onReceive maps the event-type extra to exactly one action; the message extra matters only for a
 * missing file.
 */
package ru.pelraro.android.optimum.core.app;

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
import ru.pelraro.android.optimum.sync.SynchronizationService;

/**
 * Turns internal sync events into action-log entries, a device check, or clearing the access code
 * and the password's confirmation.
 */
public class SynchronizationInternalEventReceiver extends BroadcastReceiver {

    private static final String TAG = "SynchronizationInternalEventReceiver";
    /**
     * Kept so the next updateReceiver call can unregister it first.
     */
    private static SynchronizationInternalEventReceiver _receiver;

    public static void updateReceiver(LocalBroadcastManager manager) {
        if (_receiver != null) {
            manager.unregisterReceiver(_receiver);
        }
        _receiver = new SynchronizationInternalEventReceiver();
        manager.registerReceiver(_receiver, new IntentFilter("intent_sync_internal_event"));
        Logger.info(TAG, "New synchronization receiver registered");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast must carry the event type: a switch on a null enum value throws
        // NullPointerException.
        SynchronizationService.InternalEventType eventType = (SynchronizationService.InternalEventType) intent.getSerializableExtra("key_internal_event_type");
        String message = intent.getStringExtra("key_message");

        switch (eventType) {
        case SyncInitialized:
            DeviceIdentificationUtils.check(context);
            break;
        case SyncStarted:
            ActionLog.logSyncStart();
            break;
        case SyncFinishedSuccessful:
            ActionLog.logSyncFinish(true);
            break;
        case SyncFinishedUnsuccessful:
            ActionLog.logSyncFinish(false);
            break;
        case DeviceRegistered:
            // The access code is cleared and the password is asked again once the device is registered.
            DatabaseController.getActiveDatabase().setAccessCode("");
            AuthenticationManager.setPasswordConfirmed(false);
            break;
        case FileNotFound:
            ActionLog.logFileMissed(message);
            break;
        // Any other event type is ignored.
        default:
            break;
        }
    }
}
