/*
 * Deletes a file or directory on the IntentService worker thread instead of the caller's thread.
 * Callers use the static delete helper, which puts the path into an intent and starts the service;
 * onHandleIntent reads it back and passes it to the deletion routine. The path is tried first as
 * given, then resolved through PathManager, and only the first candidate that exists is removed.
 */
package ru.pelraro.android.optimum.core.sync

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.util.Log
import java.io.File
import kotlin.io.deleteRecursively
import ru.pelraro.android.optimum.logic.prefs.PathManager

class FileClearingService : IntentService("FileClearingService") {

    companion object {
        private const val ACTION_DELETE_FILE = "ACTION_DELETE_FILE"
        private const val EXTRA_FILE_PATH = "FILE_PATH"

        @JvmStatic
        fun delete(context: Context?, path: String?) {
            if (context == null || path == null) return

            val intent = Intent(context, FileClearingService::class.java)
            intent.action = ACTION_DELETE_FILE
            intent.putExtra(EXTRA_FILE_PATH, path)

            context.startService(intent)
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        when (intent?.action) {
            ACTION_DELETE_FILE -> {
                val path = intent.getStringExtra(EXTRA_FILE_PATH) ?: return
                handleActionDeleteFile(path)
            }
        }
    }

    private fun handleActionDeleteFile(filePath: String) {
        val fileCanonical = File(filePath)
        val fileAbsolute = File(PathManager.getFullPath(filePath))

        // If neither candidate exists, nothing is deleted or logged. deleteRecursively also
        // removes a directory's contents.
        sequenceOf(fileCanonical, fileAbsolute).find { it.exists() }?.run {
            deleteRecursively()
            Log.d(javaClass.simpleName, "Deleted: $filePath")
        }
    }
}
