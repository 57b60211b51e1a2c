/*
 * Receives rows of the survey question results attachments table during sync. Each incoming
 * attachment blob is written to a file under the local attachments folder, and the row keeps that
 * file's relative path instead of the blob. On a full receive, the files referenced by rows whose
 * State is not 2 or 7 are deleted before the base processing runs, matching the delete query
 * registered in init. For each row, the previously stored path is looked up by the six key
 * columns. Inactive rows only lose their file, while active rows reuse the old name or get a new
 * timestamp-based one.
 */
package ru.pelraro.android.optimum.core.sync.receivers

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

import ru.pelraro.android.optimum.core.util.FileUtils2
import ru.pelraro.android.optimum.database.DbHelper
import ru.pelraro.android.optimum.logic.prefs.PathManager
import ru.pelraro.android.optimum.sync.core.TableReceive
import ru.pelraro.android.optimum.sync.log.Logger

/**
 * Survey question results attachments receive.
 */
class SurveyResultsAttachmentsReceive(
    private val db: SQLiteDatabase,
    version: Int,

) : TableReceive("DS_Survey_Question_Results_Attachments") {

    /**
     * Relative folder path. It is resolved with PathManager.getFullPath before any file access,
     * and it is prefixed to generated names so the database stores relative paths.
     */
    private val localAttachmentPath: String = PathManager.getLocalAttachmentsPath()

    init {
        this.setFullDeleteQuery(getFullDeleteQuery())
        // Columns 0 to 5 form the key used by OnReceiveRow's lookup, which casts getValue(0..5) to
        // Int or String, so these types must stay in step with those casts.
        ToReceive(ColumnValueType.R_int, 0, "OwnerDistId")
        ToReceive(ColumnValueType.R_string, 1, "SurResGuid")
        ToReceive(ColumnValueType.R_int, 2, "SectionNUM")
        ToReceive(ColumnValueType.R_int, 3, "SectionID")
        ToReceive(ColumnValueType.R_int, 4, "QuestionID")
        ToReceive(ColumnValueType.R_int, 5, "ResultID")
        ToIgnore(ColumnValueType.R_string)
        ToReceive(ColumnValueType.R_string, 7)
        ToWrite(8, 15)
        ToReceiveActiveFlag()
    }

    override fun getFullDeleteQuery(): String {
        return "DELETE FROM DS_Survey_Question_Results_Attachments WHERE State NOT IN (2, 7)"
    }

    /**
     * Files are deleted before super.OnFullReceive so their paths can still be read from the rows
     * about to be removed. A failed query is only logged, so the full receive goes on and those
     * files stay on disk.
     */
    override fun OnFullReceive(db: SQLiteDatabase) {
        var cursor: Cursor? = null
        try {
            cursor = DbHelper.query(
                db,
                "SELECT ResultPath FROM DS_Survey_Question_Results_Attachments WHERE State NOT IN (2, 7)"
            )
            while (cursor.moveToNext()) {
                FileUtils2.deleteFileIfExists(PathManager.getFullPath(cursor.getString(0)))
            }
        } catch (e: Exception) {
            Logger.error(TAG, "Cannot extract filename from database", e)
        } finally {
            cursor?.close()
        }
        super.OnFullReceive(db)
    }

    override fun OnReceiveRow(isActive: Boolean, receivedValues: ArrayList<Any>): Boolean {
        // save attachment data in file system and store file path in database

        // #1 retrieve old attachment's file name from database
        var oldFileName: String? = null
        // Any failure during the lookup or the inactive-row deletion rejects the row by returning
        // false.
        try {
            val params = arrayOf<Any>(
                getValue(0) as Int, getValue(1) as String, getValue(2) as Int,
                getValue(3) as Int, getValue(4) as Int, getValue(5) as Int,
            )
            var cursor: Cursor? = null
            try {
                cursor = DbHelper.query(
                    db,
                    "SELECT ResultPath FROM DS_Survey_Question_Results_Attachments WHERE OwnerDistId = ? AND SurResGuid = ? AND SectionNUM = ? AND SectionID = ? AND QuestionID = ? AND ResultID = ? ",
                    params
                )
                // With no matching row, oldFileName stays null; for an active row this later
                // triggers generation of a new file name.
                if (cursor.moveToFirst()) {
                    oldFileName = cursor.getString(0)
                }
            } finally {
                cursor?.close()
            }

            // this record is not active now (deleted during data sync), just delete attachment file and skip the rest
            if (!isActive) {
                FileUtils2.deleteFileIfExists(PathManager.getFullPath(oldFileName))
                return true
            }
        } catch (e: Exception) {
            Logger.error(TAG, "ERROR: cannot extract filename from database", e)
            return false
        }

        // #2 retrieve binary content from incoming data
        val o = receivedValues[6] // attachment value
        // A null or non-byte value at index 6 rejects the row before any file is touched.
        if (o !is ByteArray) {
            Logger.error(TAG, "ERROR: bad data received")
            return false
        }

        // #3 save binary content to sd path
        try {
            val dir = File(PathManager.getFullPath(localAttachmentPath))
            if (!dir.exists()) {
                dir.mkdirs()
            }
            // Existence is checked again instead of relying on the result of mkdirs, so the row is
            // rejected only if the folder is really unavailable.
            if (!dir.exists()) {
                Logger.error(
                    TAG,
                    "Cannot open or create attachment folder on SD-card: $localAttachmentPath"
                )
                return false
            }
            var fileName = oldFileName

            // generate new unique file name if needed
            if (fileName == null) {
                // Names are folder + "/" + current milliseconds + ".jpg", for example
                // "<folder>/123456789.jpg". The loop retries while that file exists, so a second
                // row in the same millisecond does not overwrite the first row's file.
                do {
                    fileName =
                        localAttachmentPath + "/" + System.currentTimeMillis() + ".jpg"
                    val file = File(PathManager.getFullPath(fileName))
                } while (file.exists()) // do not accidentally reuse old names...
            }
            // Opening with append=false truncates, so a reused old name gets the new content
            // rather than appended bytes.
            BufferedOutputStream(FileOutputStream(PathManager.getFullPath(fileName), false)).use { writer ->
                writer.write(o)
            }
            // The row then stores the relative name, not the bytes.
            setValue(6, fileName) // Replace attachment blob with file name in database
        } catch (ex: Exception) {
            Logger.warn(
                TAG, "Saving failed: OwnerDistId = " + getValue(0) + ", SurResGuid = "
                        + getValue(1) + ", SectionNUM = " + getValue(2) + ", SectionID = "
                        + getValue(3) + ", QuestionID = " + getValue(4) + ", ResultID = "
                        + getValue(5) + " ", ex
            )
            return false
        }
        return true
    }

    companion object {
        private const val TAG = "SurveyResultsAttachmentsReceive"
    }
}
