/*
 * Saves message attachment files received during sync into a local folder and records their local
 * names in the table. The index fields name the value slots declared in init. OnReceiveRow uses
 * them to find an existing file by MasterFID, MessageID and RecordID, then deletes it for an
 * inactive row or writes the received bytes and stores the bare file name in slot 8. OnFullReceive
 * deletes the files of the rows a full delete removes before calling the base class; rows with
 * RecordState 7, 2 or 4 are kept.
 */
package ru.pelraro.android.optimum.core.sync.receivers

import android.database.sqlite.SQLiteDatabase

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

import ru.pelraro.android.optimum.core.util.FileUtils2
import ru.pelraro.android.optimum.database.DbHelper
import ru.pelraro.android.optimum.logic.msgattachments.MessageAttachment
import ru.pelraro.android.optimum.logic.prefs.PathManager
import ru.pelraro.android.optimum.sync.core.TableReceive
import ru.pelraro.android.optimum.sync.log.Logger

class MessagesAttachmentsTableReceive(private val _db: SQLiteDatabase)
    : TableReceive("DS_MessagesAttachments") {

    private val tableName = "DS_MessagesAttachments"

    /**
     * Positions match the init declarations: MessageID is slot 0 and MasterFID slot 1.
     */
    private val masterFIDIndex = 1
    private val messageIDIndex = 0
    private val recordIDIndex = 2
    private val serverNameIndex = 3
    private val commentIndex = 4
    private val attachmentPathIndex = 5
    private val authorIDIndex = 6
    private val recordStateIndex = 7
    private val localNameIndex = 8

    // region: Initialization
    init {
        setFullDeleteQuery("delete from " + tableName +
                " where RecordState NOT IN (7, 2, 4)")

        ToReceive(ColumnValueType.R_int, 0, "MessageID")
        ToReceive(ColumnValueType.R_int, 1, "MasterFID")
        ToReceive(ColumnValueType.R_int, 2, "RecordID")
        ToReceive(ColumnValueType.R_string, 3)
        ToReceive(ColumnValueType.R_string, 4) // Comment
        ToIgnore(ColumnValueType.R_blob)
        ToReceive(ColumnValueType.R_int, 6)
        ToReceiveActiveFlag()
        ToWrite(7, 15)
        // Slot 5 gets the default relative folder, which getAbsolutePathToDir reads back to place
        // every file.
        ToWrite(5, MessageAttachment.defaultRelativePathToDir)
        // Local name starts empty and is replaced with the written file name in OnReceiveRow.
        ToWrite(8, "")
    }
    // endregion

    // region: Inner methods
    private fun getAbsolutePathToDir(): String {
        val path = getValue(attachmentPathIndex) as String
        return PathManager.getFullPath(path)
    }

    private fun getAbsolutePathToFile(fileName: String): String {
        // If the folder resolves to D, the name a.jpg gives D/a.jpg, because File.separator is a
        // slash on Android.
        return getAbsolutePathToDir() + File.separator + fileName
    }
    // endregion

    override fun OnFullReceive(db: SQLiteDatabase) {

        try {
            val query = "SELECT filename FROM $tableName WHERE RecordState NOT IN (7, 2, 4)"
            // use closes the cursor even on failure; each file name is joined to the folder taken
            // from the current slot 5 value.
            DbHelper.query(_db, query).use {
                while (it.moveToNext()) {
                    val fileName = it.getString(0)
                    val fullPath = getAbsolutePathToFile(fileName)
                    FileUtils2.deleteFileIfExists(fullPath)
                }
            }
        } catch (e: Exception) {
            Logger.error(TAG, "Cannot extract filename from database", e)
        }

        super.OnFullReceive(db)
    }

    override fun getFullDeleteQuery(): String {
        return "delete from " + tableName + " where RecordState NOT IN (7, 2, 4)"
    }

    override fun OnReceiveRow(isActive: Boolean, receivedValues: ArrayList<Any>):
            Boolean {

        var filename: String? = null

        try {
            val masterFID = getValue(masterFIDIndex) as Int
            val messageID = getValue(messageIDIndex) as Int
            val recordID = getValue(recordIDIndex) as Int

            val query = "SELECT FileName FROM $tableName " +
                    "WHERE MasterFID = ? AND messageID = ? AND recordID = ?"
            val args = arrayOf(masterFID, messageID, recordID)

            DbHelper.query(_db, query, *args).use {
                if (it.moveToFirst())
                    filename = it.getString(0)
            }

            if (!isActive) {
                // Nothing is deleted when no earlier row was found, but the inactive row still
                // counts as handled.
                filename?.let {
                    val path = getAbsolutePathToFile(it)
                    path?.let { FileUtils2.deleteFileIfExists(path) }
                }
                return true
            }

        } catch (e: Exception) {
            Logger.error(TAG, "ERROR: cannot extract filename from database", e)
            return false
        }

        // Slot 5 is declared ignored, yet its raw received value carries the file bytes.
        val data = receivedValues[5]

        // With no earlier file, a name is built from the three keys and the server name in slot 3.
        if (filename == null) {
            filename = generateLocalFilename()
        }

        if (data !is ByteArray) {
            Logger.error(TAG, "ERROR: bad data received")
            return false
        }

        try {
            val folder = File(getAbsolutePathToDir())
            if (!folder.exists()) {
                folder.mkdirs()
            }

            // mkdirs can fail without throwing, so existence is checked again.
            if (!folder.exists()) {
                Logger.error(TAG, "Cannot open or create attachment folder on SD-card: "
                        + folder.absolutePath)
                return false
            }

            // filename is always set by this point, either found by the lookup or generated above;
            // append is false, so an existing file is overwritten.
            BufferedOutputStream(FileOutputStream(getAbsolutePathToFile(filename!!), false)).use {
                it.write(data)
            }
            // Only the bare name is stored, so deletes rebuild the full path from the folder in
            // slot 5.
            setValue(localNameIndex, filename)
        } catch (e: Exception) {
            // Any folder or write failure is logged with the three key values and rejects the row.
            val message = String.format(
                    "Saving failed: masterFID: %s messageID: %s recordID: %s",
                    getValue(masterFIDIndex), getValue(messageIDIndex),
                    getValue(recordIDIndex))

            Logger.warn(TAG, message, e)
            return false
        }
        return true
    }

    /**
     * Casts fail if a slot does not hold the expected type, and this call sits outside the try
     * blocks.
     */
    private fun generateLocalFilename(): String {
        val masterFID = getValue(masterFIDIndex) as Int
        val messageID = getValue(messageIDIndex) as Int
        val recordID = getValue(recordIDIndex) as Int
        val serverName = getValue(serverNameIndex) as String

        return MessageAttachment.generateLocalFilename(masterFID,
                messageID, recordID, serverName)
    }

    companion object {
        // region: Static fields
        private const val TAG = "MessagesAttachmentsTableReceive"
        // endregion
    }
}
