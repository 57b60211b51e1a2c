/*
 * Keeps one partial wake lock so the CPU keeps running during sync while the device is idle. The
 * lock is created lazily from ContextMediator's context on the first acquire or release, and a
 * ReentrantLock makes the two calls run one at a time. acquire takes the lock only when it is not
 * already held, so repeated calls leave it held once and a single release frees it.
 */
package ru.pelraro.android.optimum.sync

import android.content.Context
import android.os.PowerManager
import androidx.annotation.VisibleForTesting
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import ru.pelraro.android.optimum.sync.core.ContextMediator
import ru.pelraro.android.optimum.sync.util.WakeLockKeeper

/**
 * Enable device execution during sync even when it is idle
 */
object SyncCommonWakeLockManager {
    private const val TAG = "SyncCommonWakeLockManager"
    private val context by lazy { ContextMediator.getAppContext() }
    private val currentWakeLock by lazy { createWakeLock() }
    private val threadLock = ReentrantLock()

    fun acquire() {
        threadLock.withLock {
            if (currentWakeLock.isHeld.not()) {
                currentWakeLock.acquire()
                WakeLockKeeper.addWakelock(currentWakeLock, 1, TAG)
            }
        }
    }

    fun release() {
        threadLock.withLock {
            if (currentWakeLock.isHeld) {
                currentWakeLock.release()
            }
        }
    }

    @VisibleForTesting
    internal fun createWakeLock() = (context.getSystemService(Context.POWER_SERVICE) as PowerManager)
        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG)
}
