/*
 * Acquires a partial wake lock when location collection starts. It publishes the lock through an
 * AtomicReference shared with WakeLockReleaser, which reads the same reference on completion. Its
 * function type takes the collector and emits nothing, matching a flow start hook.
 */
package ru.pelraro.android.optimum.logic.gps.custom

import android.location.Location
import android.os.PowerManager

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.flow.FlowCollector

import ru.pelraro.android.optimum.sync.util.WakeLockKeeper

/**
 * Flow start hook that keeps the CPU awake while locations are awaited, and stores the lock for
 * the completion hook to release.
 */
class WakeLockAcquirer(
    private val wakeLock: AtomicReference<PowerManager.WakeLock?>,
    private val receiver: LocationReceiver
) : suspend (FlowCollector<Location>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Location>) {
        @Suppress("DEPRECATION")
        val newLock = WakeLockKeeper.newWakeLock(
            receiver.context, PowerManager.PARTIAL_WAKE_LOCK,
            WAKE_LOCK_TAG
        )
        // The acquire is timed, so the lock releases itself after the receiver's timeout even if
        // the completion hook never runs.
        newLock.acquire(receiver.timeout)
        // Set only after acquire returns, so the releaser never finds a lock that was not
        // acquired.
        wakeLock.set(newLock)
    }

    companion object {
        private const val WAKE_LOCK_TAG = "Optimum:GetLocationFromProvidersWakeLock"
    }
}
