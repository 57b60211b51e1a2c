/*
 * Releases the wake lock that WakeLockAcquirer stored in the shared AtomicReference, if it is
 * still held; when the start hook never ran, the reference is null and nothing happens.
 */
package ru.pelraro.android.optimum.logic.gps.custom

import android.location.Location
import android.os.PowerManager

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.flow.FlowCollector

/**
 * Completion hook that runs on normal end, error or cancellation alike; the throwable is ignored.
 */
class WakeLockReleaser(
    private val wakeLock: AtomicReference<PowerManager.WakeLock?>
) : suspend (FlowCollector<Location>, Throwable?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Location>, e: Throwable?) {
        val lock = wakeLock.get()
        // The lock may be missing or already released by its timeout, and releasing an unheld lock
        // throws, so the check comes first.
        if (lock?.isHeld == true) {
            // The reference is never cleared, so a later run finds the released lock, sees isHeld
            // false and skips it.
            wakeLock.get()?.release()
        }
    }
}
