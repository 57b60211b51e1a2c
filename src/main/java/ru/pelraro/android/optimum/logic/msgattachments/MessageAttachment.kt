/*
 * Describes one message attachment as a persisted row and works out where its file lives on the
 * device. The companion builds local file names from the message, master and record IDs plus the
 * server file's extension, and it holds the default and temporary directories. A record built with
 * the IDs constructor starts in the temporary directory. recordState is the Persistent state, and
 * the is-checks compare it to the numbered states above. Paths are kept relative and are made
 * absolute through PathManager only when asked.
 */
package ru.pelraro.android.optimum.logic.msgattachments

import java.io.File
import java.util.Locale

import ru.pelraro.android.optimum.database.persistent.Persistent
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObjectMethod
import ru.pelraro.android.optimum.logic.ObjectImage
import ru.pelraro.android.optimum.logic.prefs.PathManager

// Record states: 2 - saved, 4 - new, 7 - accepted, 13 - marked as deleted
@PersistentObject(table = "DS_MessagesAttachments")
class MessageAttachment(state: Int = 4) : Persistent(state),
    Cloneable {

    companion object {
        val defaultRelativePathToDir: String = PathManager.getLocalMessagesAttachmentsPath()
        val tempRelativePathToDir: String = PathManager.getLocalMessagesAttachmentsTempPath()
        val tempAbsolutePathToDir: String = PathManager.getFullPath(tempRelativePathToDir)

        private fun generateLocalFilenameWithoutExtension(
            masterFID: Int,
            messageID: Int,
            recordID: Int
        ): String {
            // For messageID 12, masterFID 3 and recordID -5 this gives "12_3_-5"; the message ID
            // comes before the master ID here, unlike the parameter order.
            return "${messageID}_${masterFID}_$recordID".lowercase().capitalizeFirstChar()
        }

        fun generateLocalFilename(
            masterFID: Int,
            messageID: Int,
            recordID: Int,
            serverFileName: String
        ): String {
            // With serverFileName "Photo.JPG" and the IDs above the result is "12_3_-5.jpg", since
            // the extension is lowercased.
            return generateLocalFilenameWithoutExtension(
                masterFID,
                messageID,
                recordID
            ) + "." + serverFileName.extractExtension()
        }

        private fun String.capitalizeFirstChar(): String {
            return replaceFirstChar {
                if (it.isLowerCase()) it.titlecase(
                    Locale.getDefault()
                ) else it.toString()
            }
        }

        private fun String.extractExtension(): String {
            // The extension is empty when the name has no dot or ends with one; otherwise it is
            // everything after the last dot, so "a.tar.GZ" gives "gz".
            val extension = if (lastIndexOf('.') == -1 || lastIndexOf('.') >= length - 1) {
                ""
            } else {
                substring(lastIndexOf('.') + 1).lowercase()
            }
            return extension
        }

        const val MAX_DB_NAME_LENGTH = 510
        const val MAX_DB_COMMENT_LENGTH = 510
    }

    constructor(
        messageID: Int,
        masterFID: Int,
        authorID: Int,
        recordID: Int,
        comment: String = ""
    ) : this() {
        // Throws IllegalArgumentException when messageID is -1, the same value the property holds
        // before it is set.
        require(messageID != -1) {
            "Invalid messageID"
        }

        this.messageID = messageID
        this.masterFID = masterFID
        this.authorID = authorID
        this.comment = comment
        this.recordID = recordID

        // Replaces the default directory set by the primary constructor, so isInTempDir is true
        // for records built here until the path is reassigned.
        relativePathToDir = tempRelativePathToDir
    }

    @DatabaseField(name = "MessageID")
    var messageID: Int = -1
        private set

    @DatabaseField(name = "MasterFID")
    var masterFID: Int = -1
        private set

    @DatabaseField(name = "RecordID")
    var recordID: Int = -1
        private set

    @DatabaseField(name = "Name")
    var serverFileName: String = ""
        internal set(value) {
            // Keeps the last 510 characters, so an overlong name loses its start and keeps its
            // extension; a 600-character name drops its first 90.
            field = value.takeLast(MAX_DB_NAME_LENGTH)
        }

    @DatabaseField(name = "Comment")
    var comment: String = ""
        internal set(value) {
            field = value.takeLast(MAX_DB_COMMENT_LENGTH)
        }

    /**
     * Stored in the AttachmentPath column through its getter and setter rather than a field
     * annotation.
     */
    @get:PersistentObjectMethod(column = "AttachmentPath", type = String::class)
    @set:PersistentObjectMethod(column = "AttachmentPath", type = String::class)
    var relativePathToDir: String = defaultRelativePathToDir

    @DatabaseField(name = "AuthorID")
    var authorID: Int = -1
        private set

    @DatabaseField(name = "filename")
    var localFileName: String = ""
        private set

    @get:PersistentObjectMethod(column = "RecordState", type = Int::class)
    @set:PersistentObjectMethod(column = "RecordState", type = Int::class)
    var recordState: Int
        get() = super.getState()
        set(value) {
            super.setState(value)
        }

    var originalFileName: String? = null
        internal set

    internal fun updateLocalFileName(serverFileName: String) {
        // Must run after the three IDs are set, because they form the name.
        localFileName = generateLocalFilename(masterFID, messageID, recordID, serverFileName)
    }

    fun generateTempFileAbsolutePathPathWithoutExtension(): String {
        // Uses the temporary directory and the ID-based name whatever relativePathToDir currently
        // holds.
        return PathManager.getFullPath(
            tempRelativePathToDir + File.separator + generateLocalFilenameWithoutExtension(
                masterFID,
                messageID,
                recordID
            )
        )
    }

    fun generateLocalFilenameWithoutExtension(): String {
        return generateLocalFilenameWithoutExtension(masterFID, messageID, recordID)
    }

    fun getRelativeFullLocalPath(): String {
        // Prefers originalFileName, so a file saved under its own name is found in place;
        // directory "a/b" and name "x.jpg" give "a/b/x.jpg" with the platform separator.
        val filename = originalFileName ?: localFileName
        return "$relativePathToDir${File.separator}$filename"
    }

    val absoluteFullLocalPath: String
        get() = PathManager.getFullPath(getRelativeFullLocalPath())

    fun isInTempDir(): Boolean {
        // Any directory other than the default counts as temporary, including one the collection
        // sets from a saved file's path.
        return this.relativePathToDir != defaultRelativePathToDir
    }

    fun isMarkedAsDeleted(): Boolean {
        return this.recordState == 13
    }

    fun isAccepted(): Boolean {
        return this.recordState == 7
    }

    override fun isNew(): Boolean {
        return this.recordState == 4
    }

    fun isSaved(): Boolean {
        return this.recordState == 2
    }

    fun toObjectImage(): ObjectImage {
        return ObjectImage().also {
            it.id = recordID
            // The image gets the relative path, not the absolute one.
            it.fileName = getRelativeFullLocalPath()
            it.comment = comment
        }
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun toString(): String {
        return "MessageAttachment(messageID=$messageID, masterFID=$masterFID, recordID=$recordID, serverFileName='$serverFileName', comment='$comment', relativePathToDir='$relativePathToDir', authorID=$authorID, localFileName='$localFileName', recordState=$recordState, originalFileName=$originalFileName)"
    }
}
