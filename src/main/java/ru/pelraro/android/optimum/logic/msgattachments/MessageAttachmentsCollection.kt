/*
 * Keeps a message's attachments in a copy-on-write list and tracks whether they changed since the
 * last fill or setUnchanged. getTempAttachment hands out a temporary record per message and caches
 * it until markAsSaved or markAsDeleted clears the cache; markAsSaved also adds the record to the
 * list with state 2. markAsDeleted changes state only for records already in the list, matched by
 * their IDs. Temporary record IDs count down from a negative base derived from the author ID.
 */
package ru.pelraro.android.optimum.logic.msgattachments

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference

import ru.pelraro.android.optimum.logic.IChangeable
import ru.pelraro.android.optimum.logic.Message
import ru.pelraro.android.optimum.logic.prefs.PathManager

class MessageAttachmentsCollection : IChangeable, Iterable<MessageAttachment> {
    companion object {
        private const val ID_MULTIPLIER = 1000
    }

    /**
     * Iteration over this list sees a snapshot, so markAsDeleted and markAsSaved may run while
     * callers iterate.
     */
    private val attachments = CopyOnWriteArrayList<MessageAttachment>()

    private val cachedTempAttachment = AtomicReference<MessageAttachment?>()

    private var isChanged = false

    override fun isChanged(): Boolean {
        return isChanged
    }

    override fun setUnchanged() {
        cachedTempAttachment.set(null)
        isChanged = false
    }

    override fun iterator(): Iterator<MessageAttachment> {
        return attachments.iterator()
    }

    fun getActiveAttachments(): List<MessageAttachment> {
        // Returns a new sorted list; deleted records are left out here but stay in the collection.
        return attachments
            .filterNot { it.isMarkedAsDeleted() }
            .sortedBy { it.recordID }
    }

    internal fun fill(attachments: List<MessageAttachment>) {
        this.attachments.clear()
        this.attachments.addAll(attachments.sortedBy { it.recordID })
        // Loading counts as unchanged, and the cached temporary attachment is kept.
        this.isChanged = false
    }

    fun markAsDeleted(attachment: MessageAttachment): Boolean {
        val wasSaved = attachment.isSaved()
        val result = attachment.setAs(13)
        // A saved record is dropped from the list after taking state 13; any other matched record
        // stays there marked and flags the collection as changed.
        if (result && wasSaved) {
            attachments.remove(attachment)
        }

        // Clears the cache only when it holds this same instance.
        cachedTempAttachment.compareAndSet(attachment, null)

        if (result && !wasSaved) {
            isChanged = true
        }

        return result
    }

    fun markAsSaved(
        attachment: MessageAttachment,
        fullPath: String
    ): Boolean {
        val relativevPathToTemp = PathManager.getLocalPath(fullPath)
        // For a local path "att/tmp/x.jpg" this gives "x.jpg" and directory "att/tmp"; a path
        // without "/" gives an empty directory.
        val originalFilename = relativevPathToTemp.substringAfterLast("/")

        attachment.relativePathToDir = relativevPathToTemp.substringBeforeLast("/", "")
        attachment.serverFileName = originalFilename
        attachment.originalFileName = originalFilename
        attachment.updateLocalFileName(originalFilename)
        attachment.recordState = 2

        cachedTempAttachment.set(null)
        attachments.add(attachment)

        isChanged = true

        return true
    }

    /**
     * Returns false and leaves the state as it is when no listed record has the same record,
     * message and master IDs.
     */
    private fun MessageAttachment.setAs(state: Int): Boolean {
        if (!attachments.any {
                it.recordID == this.recordID && it.messageID == this.messageID && it.masterFID == this.masterFID
            }) {
            return false
        }

        this.recordState = state

        return true
    }

    fun getTempAttachment(
        message: Message,
        authorID: Int
    ): MessageAttachment {
        cachedTempAttachment.get()?.let { attachment ->
            if (attachment.messageID == message.id() && attachment.masterFID == message.masterFID()) {
                return attachment
            }
        }
        return createTempAttachment(message, authorID)
            .also {
                cachedTempAttachment.set(it)
            }
    }

    private fun createTempAttachment(message: Message, authorID: Int): MessageAttachment {
        return MessageAttachment(
            message.id(),
            message.masterFID(),
            authorID,
            generateRecordID(authorID, message.id(), message.masterFID())
        )
    }

    // Temporary record IDs are negative and taken from a per-author block of ID_MULTIPLIER values
    private fun generateRecordID(authorID: Int, messageID: Int, masterFID: Int): Int {
        // Author IDs longer than six characters keep their last six characters, so 12345678
        // becomes 345678.
        val agentTruncated = authorID.truncateAgentID()

        val from = agentTruncated * ID_MULTIPLIER + 1
        val to = -(agentTruncated + 1) * ID_MULTIPLIER + 1
        // For authorID 42 this range is -42999..-42001.
        val suitableIDsRange = to..-from

        val maxID =
            attachments
                .filter { it.messageID == messageID && it.masterFID == masterFID }
                .map { it.recordID }
                .filter { it in suitableIDsRange }

        // With no IDs in range the first is -42001; with -42001 and -42002 taken the next is
        // -42003.
        return if (maxID.isNotEmpty()) {
            maxID.min() - 1
        } else {
            -from
        }
    }

    private fun Int.truncateAgentID(): Int {
        val agentIDStr = toString()

        return if (agentIDStr.length > 6)
            agentIDStr.takeLast(6).toInt()
        else this
    }
}
