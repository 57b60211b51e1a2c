package ru.pelraro.android.optimum.sync.util

import android.content.Context
import android.os.PowerManager
import java.lang.ref.WeakReference

/**
 * Keeps a registry of wake locks with numbered tags, so their status can be logged as one line.
 * Wake locks are held through weak references, so the registry does not keep them alive. Entries
 * whose lock has been collected are removed after the next status report.
 */
object WakeLockKeeper {
    private class WakeLockInfo(wakeLock: PowerManager.WakeLock, val tag: String, private val type: Int) {
        private val wakeLock: WeakReference<PowerManager.WakeLock> = WeakReference<PowerManager.WakeLock>(wakeLock)
        /**
         * Matches the whole type value, so a type that has extra flags added, such as PARTIAL plus
         * another flag, shows as "unknown".
         */
        private val typeText =
            when (type) {
                PowerManager.PARTIAL_WAKE_LOCK -> "PARTIAL"
                //noinspection deprecation,InlinedApi
                PowerManager.SCREEN_DIM_WAKE_LOCK -> "SCREEN_DIM"
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK -> "SCREEN_BRIGHT"
                PowerManager.FULL_WAKE_LOCK -> "FULL"
                PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK -> "PROXIMITY_SCREEN_OFF"
                else -> "unknown"
            }

        private fun isHeld(): Boolean = this.wakeLock.get()?.isHeld() ?: false

        /**
         * True once the wake lock has been garbage collected, and then the status reads DEAD.
         */
        fun isDead(): Boolean = this.wakeLock.get() == null

        private fun getStatus(): String {
            if (isDead()) return "DEAD"
            return if (isHeld()) "HELD" else "RELEASED"
        }

        override fun toString(): String {
            return this.tag + " (" + this.typeText + ":" + this.getStatus() + ")"
        }
    }

    private val list = ArrayList<WakeLockInfo>()

    /**
     * Counts how many times each base tag has been added, so that tags can be told apart in the
     * status line.
     */
    private val tagsCounter = HashMap<String, Int>()

    @JvmStatic
    fun newWakeLock(context: Context, type: Int, tag: String): PowerManager.WakeLock {
        // Asks the application context for the service, so the given context is not kept.
        val pm = context.applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
        val wakeLock = pm.newWakeLock(type, tag)
        addWakelock(wakeLock, type, tag)
        return wakeLock
    }

    @JvmStatic
    fun addWakelock(wakeLock: PowerManager.WakeLock, type: Int, tag: String) {
        // The first time a tag is used it becomes "sync-1", the second time "sync-2", and so on.
        val tagVersion = 1 + (tagsCounter[tag] ?: 0)

        // Формируем "версию" тега такого типа
        val tag2 = if (tagVersion < 1) tag else tag + "-" + tagVersion

        // Сохраняем счетчик версий обратно
        tagsCounter.put(tag, tagVersion)

        // Сохраняем в списке
        list.add(WakeLockInfo(wakeLock, tag2, type))
    }

    @JvmStatic
    fun getWakeLocksStatuses(): String {
        // Entries are joined with ", ". Dead entries still show once as DEAD and are removed only
        // afterwards.
        val result = list.joinToString { it.toString() }
        list.removeAll { it.isDead() }
        return result
    }
}
