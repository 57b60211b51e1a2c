/*
 * Listens on a local broadcast channel for synchronization events and turns each one into an
 * action-log entry or a change of stored state. updateReceiver must be called before any event
 * arrives, and calling it again replaces the earlier registration. onReceive hands every intent to
 * a background coroutine, and the shared mutex makes those handlers run one at a time.
 */
package ru.pelraro.android.optimum.core.sync

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.core.states.AuthenticationManager
import ru.pelraro.android.optimum.logic.actionlog.ActionLog
import ru.pelraro.android.optimum.logic.common.DeviceIdentificationUtils
import ru.pelraro.android.optimum.logic.prefs.DatabaseController
import ru.pelraro.android.optimum.sync.SynchronizationService

/**
 * Broadcast receiver used to receive internal synchronization service events,
 * mostly for writing to action log
 *
 */
object SynchronizationInternalEventReceiver : BroadcastReceiver() {

    private const val TAG = "SynchronizationInternalEventReceiver"

    /**
     * Tracks registration so repeat calls to updateReceiver unregister first rather than stacking
     * a second registration of the same object.
     */
    private var isRegistered = false

    private val exHandler = CoroutineExceptionHandler { _, exception ->
        Logger.warn(TAG, "In coroutine exception handler", exception)
    }

    /**
     * SupervisorJob keeps one failed handler from cancelling the scope, so later events still
     * launch; their exceptions reach exHandler and are only logged.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO + exHandler)

    // Serializes handling of events received in parallel
    private val mutex = Mutex()

    @JvmStatic
    fun updateReceiver(manager: LocalBroadcastManager) {
        if (isRegistered) {
            manager.unregisterReceiver(this)
        }
        manager.registerReceiver(
            this,
            IntentFilter("intent_sync_internal_event")
        )
        isRegistered = true
        Logger.info(TAG, "New synchronization receiver registered")
    }

    override fun onReceive(context: Context?, intent: Intent) {
        // LocalBroadcastManager delivers on the main thread, so the work moves to the IO
        // dispatcher to keep database and log writes off it.
        coroutineScope.launch {
            internalOnReceive(intent, context)
        }
    }

    private suspend fun internalOnReceive(intent: Intent, context: Context?) {
        mutex.withLock {
            // A missing or unrecognised type extra gives null, which falls to the else branch and
            // the event is dropped.
            @Suppress("DEPRECATION")
            val type = intent.getSerializableExtra("key_internal_event_type") as SynchronizationService.InternalEventType?
            val msg = intent.getStringExtra("key_message")

            when (type) {
                SynchronizationService.InternalEventType.SyncInitialized ->
                    DeviceIdentificationUtils.check(context)

                SynchronizationService.InternalEventType.SyncStarted -> ActionLog.logSyncStart(msg)
                SynchronizationService.InternalEventType.SyncFinishedSuccessful -> ActionLog.logSyncFinish(true, msg)
                SynchronizationService.InternalEventType.SyncFinishedUnsuccessful -> ActionLog.logSyncFinish(false, msg)
                // After a device registration the stored access code is emptied and password
                // confirmation is reset to false.
                SynchronizationService.InternalEventType.DeviceRegistered -> {
                    DatabaseController.getActiveDatabase().accessCode = ""
                    AuthenticationManager.setPasswordConfirmed(false)
                }

                SynchronizationService.InternalEventType.FileNotFound -> {
                    ActionLog.logFileMissed(msg)
                }
                else -> Unit
            }
        }
    }
}
