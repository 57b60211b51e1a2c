package ru.pelraro.android.optimum.core.states

import android.content.Context

object CrashLoopGuard {
    private const val SP_NAME = "restore"
    private const val KEY_TIMESTAMPS = "timestamps"
    private const val MAX_COUNT = 3
    private const val WINDOW_SECONDS = 30

    /**
     * Dont let the app die, log last 30 sec launches and return
     * true if this restore is safe to perform
     * */
    fun canRestoreSafe(context: Context): Boolean {
        val now = System.currentTimeMillis()
        val prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

        // Blank or unparsable entries are dropped, and entries older than 30 s are pruned before
        // counting.
        val timestamps = prefs.getString(KEY_TIMESTAMPS, "")
            ?.split(",")
            ?.mapNotNull { it.toLongOrNull() }
            ?.filter { now - it <= WINDOW_SECONDS * 1000L }
            ?.toMutableList() ?: mutableListOf()

        // This launch is recorded even when the result is false, so rapid retries keep the window
        // full.
        timestamps.add(now)

        val edit = prefs.edit()
            .putString(KEY_TIMESTAMPS, timestamps.joinToString(","))
        edit.apply()

        // True while at most MAX_COUNT launches, counting this one, fall in the window; e.g. with
        // 3 earlier launches in the last 30 s, this fourth returns false.
        return timestamps.size < MAX_COUNT + 1
    }

    /**
     * Clear safe restore data
     * */
    fun clear(context: Context) {
        val prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        val edit = prefs.edit()
        // Removes every key in the "restore" preferences file, not only the timestamps.
        edit.clear()
        edit.apply()
    }

    /**
     * The reason to return false
     * */
    val REASON: String = "Detected more than $MAX_COUNT launches in $WINDOW_SECONDS seconds"
}
