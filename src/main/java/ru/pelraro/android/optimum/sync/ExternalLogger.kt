package ru.pelraro.android.optimum.sync

/**
 * Functionality for logging to sync log from other app modules
 */
interface ExternalLogger {
    /**
     * Write log record to sync log
     */
    fun logSyncRecord(actionID: Int, comment: String)
}
