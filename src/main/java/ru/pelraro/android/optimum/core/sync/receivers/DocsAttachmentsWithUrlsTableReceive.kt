/*
 * Stores document attachment files received during sync on local storage and keeps each row
 * pointing at its file. The init block declares the value slots. OnReceiveRow finds a row's
 * existing file by its four key values, then either deletes that file for an inactive row or
 * writes the received bytes and puts the file path into slot 4. OnFullReceive deletes the files of
 * every row the full-delete statement targets and then hands over to the base class; rows in state
 * 2 or 7 keep their files.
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

class DocsAttachmentsWithUrlsTableReceive(private val db: SQLiteDatabase, version: Int) : TableReceive("DS_DocAttachments") {

    /**
     * Relative folder read once at construction; new names are built under it and resolved to
     * absolute paths through PathManager.getFullPath.
     */
    private val localAttachmentPath: String = PathManager.getLocalAttachmentsPath()

    init {
        // Same condition as getFullDeleteQuery: rows in state 2 or 7 survive a full delete.
        setFullDeleteQuery("delete from ds_docattachments where state NOT IN (2, 7)")

        ToReceive(ColumnValueType.R_int, 0, "masterFID") //- мастер FID
        ToReceive(ColumnValueType.R_int, 1, "docID") //- код документа
        ToReceive(ColumnValueType.R_int, 2, "fileID") //- код файла в документе
        ToIgnore(ColumnValueType.R_string) //- filename
        ToReceiveActiveFlag()
        ToReceive(ColumnValueType.R_time, 5) //- mtime
        ToReceive(ColumnValueType.R_int, 6, "attrID") //-attrID
        ToWrite(3, 15) //- currentState
        ToReceive(ColumnValueType.R_int, 7)
        ToReceive(ColumnValueType.R_string, 8)
        ToReceive(ColumnValueType.R_string, 9)
    }

    override fun OnFullReceive(db: SQLiteDatabase) {

        var cursor: Cursor? = null
        try {
            // Selects the same rows the full-delete statement removes, so their files are deleted
            // from disk first.
            cursor = DbHelper.query(db, "SELECT filename FROM DS_DocAttachments WHERE State NOT IN (2, 7)")
            while (cursor!!.moveToNext())
                FileUtils2.deleteFileIfExists(PathManager.getFullPath(cursor.getString(0)))
        } catch (e: Exception) {
            // A failure stops the file loop but is only logged; the base full receive still runs
            // below.
            Logger.error(TAG, "Cannot extract filename from database", e)
        } finally {
            if (cursor != null)
                cursor.close()
        }

        super.OnFullReceive(db)
    }

    override fun getFullDeleteQuery(): String {
        return "DELETE FROM DS_DocAttachments WHERE State NOT IN (2, 7)"
    }

    override fun OnReceiveRow(isActive: Boolean, receivedValues: ArrayList<Any>): Boolean {

        var filename: String? = null

        try {
            // Keys come from slots 0, 1, 2 and 6 as declared in init; a value of the wrong type
            // throws, and the row is rejected.
            val masterFID = getValue(0) as Int
            val docID = getValue(1) as Int
            val fileID = getValue(2) as Int
            val attrID = getValue(6) as Int

            val args = arrayOf(masterFID, docID, fileID, attrID)

            var cursor: Cursor? = null
            try {
                cursor = DbHelper.query(db,
                        "SELECT FileName FROM DS_DocAttachments WHERE MasterFID = ? " +
                                "AND DocID = ? AND FileID = ? AND AttrID = ?", *args)
                // Only the first match is used; with no match filename stays null, and a new name
                // is generated below.
                if (cursor!!.moveToFirst())
                    filename = cursor.getString(0)
            } finally {
                if (cursor != null) {
                    cursor.close()
                }
            }

            // An inactive row only removes its local file and counts as handled.
            if (!isActive) {
                FileUtils2.deleteFileIfExists(PathManager.getFullPath(filename))
                return true
            }

        } catch (e: Exception) {
            Logger.error(TAG, "ERROR: cannot extract filename from database", e)
            return false
        }

        // Slot 4 of the raw values carries the file bytes; anything other than a byte array
        // rejects the row.
        val data = receivedValues[4]

        if (data !is ByteArray) {
            Logger.error(TAG, "ERROR: bad data received")
            return false
        }

        var baos: BufferedOutputStream? = null
        try {
            val folder = File(PathManager.getFullPath(localAttachmentPath))
            // mkdirs can fail without throwing, so existence is checked again.
            if (!folder.exists())
                folder.mkdirs()
            if (!folder.exists()) {
                Logger.error(TAG, "Cannot open or create attachment folder on SD-card: "
                        + localAttachmentPath)
                return false
            }
            if (filename == null) {
                // The new name is the current time in milliseconds plus .jpg under the attachment
                // folder; the loop repeats until no file with that name exists.
                do {
                    filename = localAttachmentPath + "/" + System.currentTimeMillis() + ".jpg"
                } while (File(PathManager.getFullPath(filename)).exists())
            }

            // append is false, so an existing file for the same row is overwritten.
            baos = BufferedOutputStream(FileOutputStream(PathManager.getFullPath(filename), false))
            baos.write(data)
            baos.close()
            // Cleared after a successful close so the finally block does not close the stream a
            // second time.
            baos = null
            // Stores the relative path, the form that OnFullReceive and the inactive branch later
            // pass to getFullPath.
            setValue(4, filename)
        } catch (e: Exception) {
            Logger.warn(TAG, "Saving failed: masterFID: " + getValue(0) + " docID: "
                    + getValue(1) + " fileID: " + getValue(2) + " attrID: " + getValue(6), e)
            return false
        } finally {
            if (baos != null) {
                try {
                    baos.close()
                } catch (e: Exception) {
                    // ignored
                }

            }
        }

        return true
    }

    companion object {

        private val TAG = "DocsAttachmentsTableReceive"
    }
}
