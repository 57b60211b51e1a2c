/*
 * Stores an attachment's file path in the database row of that attachment. The given full path is
 * converted by PathManager before it is written into DS_DocAttachments, matched by GUID, and the
 * update runs on the IO dispatcher.
 */
package ru.pelraro.android.optimum.core.sync.process.s3sync

import android.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.logic.prefs.PathManager
import ru.pelraro.android.optimum.sync.SynchronizationService

object AttachmentFileDbSaverInDbAndStorage : AttachmentFileDbSaver {
    private const val TAG = "FileSaverInDbStorage"

    /**
     * Fetched once, when this object is first accessed.
     */
    private val database: SQLiteDatabase = SynchronizationService.getIntegration().db

    override suspend fun saveFilePath(attachmentGuid: String, fullPathToFile: String) {
        withContext(Dispatchers.IO) {
            // Stores the converted local path, not the full path.
            val pathToFile = PathManager.getLocalPath(fullPathToFile)

            try {
                // use closes the statement even if execute throws.
                database.compileStatement("UPDATE DS_DocAttachments SET FileName = ? WHERE GUID = ?")
                    .use { sqLiteStatement ->
                        sqLiteStatement.run {
                            bindString(1, pathToFile)
                            bindString(2, attachmentGuid)
                            execute()
                            clearBindings()
                        }
                    }
            } catch (throwable: Throwable) {
                // Failures are only logged, so callers never see an exception. An unknown GUID
                // updates zero rows without any error.
                Logger.error(TAG, "Error while save path to attachment file in DB - ${throwable.message}")
            }
        }
    }
}
