/*
 * Maps a message's attachments between the DS_MessagesAttachments table and a
 * MessageAttachmentsCollection. On read, getParameters supplies MasterFID and the message id for
 * the fetch query, and fetchObject turns each cursor row into a MessageAttachment. On write, put
 * goes through the collection and sets each record state. It then deletes marked files or moves
 * accepted ones out of the temp directory, and writes every non-new attachment with one reused
 * REPLACE statement. After the statement is closed, it drops the temp directory.
 */
package ru.pelraro.android.optimum.logic.msgattachments

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import java.io.File
import java.io.IOException
import ru.pelraro.android.optimum.common.util.FileUtils
import ru.pelraro.android.optimum.database.persistent.Materializer
import ru.pelraro.android.optimum.database.persistent.ReflectionMapper
import ru.pelraro.android.optimum.logic.Message
import ru.pelraro.android.optimum.logic.log.Logger
import ru.pelraro.android.optimum.logic.prefs.PathManager

class MessageAttachmentsCollectionMapper : ReflectionMapper<MessageAttachmentsCollection>() {

    /**
     * Log tag used by every Logger call in this mapper.
     */
    private val tag: String = this::class.java.simpleName
    private val materializer = Materializer(MessageAttachment::class.java)
    private val tableName = "DS_MessagesAttachments"

    override fun getFetchQuery(): String {
        return "SELECT MessageID, MasterFID, RecordID, Name, Comment, AttachmentPath, AuthorID, RecordState, filename " +
                "\n                FROM $tableName " +
                "\n                WHERE MasterFID = ? AND MessageID = ?"
    }

    /**
     * The collection comes from the base mapper and is filled from the first cursor row onward. A
     * null or empty cursor leaves it filled with an empty list.
     */
    override fun fetchObject(c: Cursor?, db: SQLiteDatabase?): MessageAttachmentsCollection {
        val collection = super.fetchObject(c, db)
        val list: MutableList<MessageAttachment> = mutableListOf()
        if (c != null && c.moveToFirst()) {
            do {
                list.add(materializer.materializeInstance(c) as MessageAttachment)
            } while (c.moveToNext())
        }
        collection.fill(list)
        return collection
    }

    /**
     * The order must follow the fetch query's placeholders, MasterFID first and then MessageID.
     * obj must be a Message, or the cast throws.
     */
    override fun getParameters(obj: Any?): Array<Any> {
        val message = obj as Message
        return arrayOf(message.masterFID(), message.id())
    }

    @Throws(IOException::class)
    override fun put(db: SQLiteDatabase?, collection: MessageAttachmentsCollection?, id: Any?) {
        val message = id as Message
        ensurePermanentDirExists()

        db!!.compileStatement(updateQuery).use { updateStatement ->
            for (attachment in collection!!) {
                // New attachments are not written to the table at all.
                if (attachment.isNew) {
                    continue
                }
                if (attachment.isSaved()) {
                    attachment.recordState = 7
                }
                // This check runs after the saved check, so a saved attachment of a deleted
                // message ends with state 13, not 7.
                if (message.isDeleted && attachment.messageID == message.id() && attachment.masterFID == message.masterFID()) {
                    attachment.recordState = 13
                }
                if (attachment.isMarkedAsDeleted()) {
                    deleteFile(attachment.absoluteFullLocalPath)
                } else {
                    if (attachment.isAccepted() && attachment.isInTempDir()) {
                        copyFromTemp(attachment)
                        attachment.originalFileName = null
                    }
                }
                // The row is written after the file work, so it stores the relativePathToDir that
                // copyFromTemp may have just changed.
                updateItem(updateStatement, attachment)
            }
            collection.setUnchanged()
        }

        // Runs on every successful put, even when no attachment came from the temp directory.
        FileUtils.dropDir(MessageAttachment.tempAbsolutePathToDir)
    }

    /**
     * A failed mkdirs is only logged; a later copy into this directory then fails and throws
     * IOException.
     */
    private fun ensurePermanentDirExists() {
        val dir = PathManager.getFullPath(MessageAttachment.defaultRelativePathToDir)
        val filesPath = File(dir)
        if (!filesPath.exists()) {
            if (!filesPath.mkdirs()) {
                Logger.warn(tag, "Failed to create permanent directory: $dir")
            }
        }
    }

    /**
     * Returns true when the file is already missing or was deleted. It returns false for an empty
     * path, a refused delete or a SecurityException.
     */
    private fun deleteFile(absoluteFullLocalPath: String): Boolean {
        if (absoluteFullLocalPath.isEmpty()) {
            return false
        }

        val pdf = File(absoluteFullLocalPath)
        try {
            if (!pdf.exists()) {
                return true
            }
            return if (pdf.delete()) {
                Logger.info(tag, "File ${pdf.absolutePath} has been deleted")
                true
            } else {
                Logger.warn(tag, "File ${pdf.absolutePath} cannot be deleted")
                false
            }
        } catch (e: SecurityException) {
            Logger.error(tag, "Security Manager didn't allow to delete file ${pdf.absolutePath}")
        }

        return false
    }

    /**
     * The bind indexes follow the column order of updateQuery. The string fields must be non-null,
     * because SQLiteStatement.bindString rejects null.
     */
    private fun updateItem(s: SQLiteStatement, attachment: MessageAttachment) {
        s.bindLong(1, attachment.messageID.toLong())
        s.bindLong(2, attachment.masterFID.toLong())
        s.bindLong(3, attachment.recordID.toLong())
        s.bindString(4, attachment.serverFileName)
        s.bindString(5, attachment.comment)
        s.bindString(6, attachment.relativePathToDir)
        s.bindLong(7, attachment.authorID.toLong())
        s.bindLong(8, attachment.recordState.toLong())
        s.bindString(9, attachment.localFileName)
        s.execute()
        // Clearing the bindings lets the same compiled statement be reused for the next
        // attachment.
        s.clearBindings()
    }

    private fun deleteItem(s: SQLiteStatement, item: MessageAttachment) {
        s.bindLong(1, item.messageID.toLong())
        s.bindLong(2, item.masterFID.toLong())
        s.bindLong(3, item.recordID.toLong())
        s.execute()
        s.clearBindings()
    }

    @Throws(IOException::class)
    private fun copyFromTemp(attachment: MessageAttachment) {
        val defaultRelativePathToDir = MessageAttachment.defaultRelativePathToDir
        if (!FileUtils.copyFile(
                        attachment.absoluteFullLocalPath,
                        PathManager.getFullPath(defaultRelativePathToDir + File.separator + attachment.localFileName))
        ) {
            Logger.warn(tag, "Failed to copy file from temp dir to permanent: $attachment")
            throw IOException()
        }
        attachment.relativePathToDir = defaultRelativePathToDir
    }

    /**
     * REPLACE inserts the row, or on a uniqueness conflict swaps out the old row, so put does not
     * need separate insert and update paths.
     */
    private val updateQuery: String by lazy {
        "REPLACE INTO $tableName " +
                "(MessageID, MasterFID, RecordID, Name, Comment, AttachmentPath, AuthorID, RecordState, filename) " +
                "\n                    VALUES (?, ?, ?, ?, ?, ?, ?, ?,\t?) "
    }

    private val deleteQuery: String by lazy {
        "DELETE FROM $tableName WHERE MessageID = ? AND MasterFID = ? AND RecordID = ? "
    }
}
