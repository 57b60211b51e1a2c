/*
 * Holds the state behind a recognition image gallery pager. It reads the file list and start
 * position from its arguments, takes the current Recognition document and the read-only flag from
 * the session manager (restoring the manager first if it is gone), and keeps its own copy of the
 * files. When exactly one file is passed, that file is linked to the document as an attachment
 * right away; updateAttachmentAttributes links the file at a pager position and stores its zone
 * string as an attachment attribute, and loadRects reads that string back. init must run first,
 * because the other methods do nothing while document is null. Attachment paths are compared after
 * mapping known attachment roots to one local root.
 */
package ru.pelraro.android.optimum.core.recognition.ui.gallery

import android.os.Bundle
import ru.pelraro.android.optimum.baseui.gallery.IFileItem
import ru.pelraro.android.optimum.baseui.loaders.InitableImpl
import ru.pelraro.android.optimum.core.data.AttachmentFileItem
import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.core.recognition.Antifraud
import ru.pelraro.android.optimum.core.states.EditingManagerFactory
import ru.pelraro.android.optimum.core.states.Services
import ru.pelraro.android.optimum.core.util.FileUtils2
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.logic.Attribute
import ru.pelraro.android.optimum.logic.AttributeKey
import ru.pelraro.android.optimum.logic.AttributeValue
import ru.pelraro.android.optimum.logic.DocumentAttachment
import ru.pelraro.android.optimum.logic.IAttributeKey
import ru.pelraro.android.optimum.logic.Persons
import ru.pelraro.android.optimum.logic.docs.BaseMerchandising
import ru.pelraro.android.optimum.logic.prefs.PathManager
import ru.pelraro.android.optimum.logic.recognition.Recognition
import ru.pelraro.android.optimum.logic.states.Session
import ru.pelraro.android.optimum.logic.util.DebugHelper

/**
 * Reads arguments and context, which this class uses but does not declare.
 */
class RecognitionGalleryPagerData : InitableImpl() {

    var document: Recognition? = null
    var session: Session? = null
    private var categoryAttr: Attribute? = null


    val files: ArrayList<IFileItem> = ArrayList()

    var isReadOnly = false
        private set
    var isShowTitles = false
        private set
    var areasAttributeValue = -1
        private set
    var startPosition = 0
        private set


    /**
     * Without the files key it returns at once, so files stays empty, document stays null and
     * every flag keeps its default.
     */
    override fun init(bundle: Bundle?) {
        val args = arguments
        if (args == null || !args.containsKey(KEY_FILES_ARRAY)) {
            return
        }

        // If process was killed, restore EM
        var em = Services.getSessionManager()
        // The manager is restored from context once and fetched again; if it is still null,
        // document and session stay null and isReadOnly stays false.
        if (em == null) {
            EditingManagerFactory.restore(context)
            em = Services.getSessionManager()
            Logger.info(
                TAG,
                "Optimum was killed. EditingManager was intented to be restored: $em"
            )
        }

        if (em != null) {
            session = em.session
            val doc = em.session.currentDocument
            // Only a Recognition is kept; any other current document leaves document null, which
            // turns the attachment methods into no-ops.
            if (doc is Recognition) {
                document = doc
            }
            isReadOnly = em.isCurrentSessionReadOnly
        }

        startPosition = args.getInt(KEY_START_POSITION, 0)
        @Suppress("UNCHECKED_CAST")
        val filesList = args.getSerializable(KEY_FILES_ARRAY) as ArrayList<IFileItem>?

        files.clear()
        if (filesList != null) {
            files.addAll(filesList) // safe copy

            // With a single file, the attachment is created or re-pointed now, before the user
            // edits any zones.
            if (filesList.size == 1) {
                ensureAttachment(filesList.first())
            }
        }

        // Title settings depend on the document type, so without a document isShowTitles stays
        // false.
        val doc = document ?: return

        val attrId = Persons.getAgentAttributeInteger(16000273, -1)
        // The -1 passed to the lookup comes back when there is no value, and then no category
        // attribute is created.
        categoryAttr = if (attrId != -1)
            Attribute.create(attrId)
        else
            null

        areasAttributeValue = doc.type().getAttributeValueInteger(16000274)

        // Both conditions must hold; for example, an attrId of -1 gives false whatever the area
        // value is.
        isShowTitles = categoryAttr != null && areasAttributeValue > 0
    }

    /**
     * If an attachment with the file's id exists but its path maps to a different universal path,
     * it is replaced under the same id. Otherwise a new attachment is added, its item id is
     * written back into the file item so later lookups by id find it, the document is stored for
     * the session, and Antifraud checks the new path.
     */
    private fun ensureAttachment(firstFile: IFileItem) {
        val doc = document ?: return

        val fullPath = firstFile.pathName
        val attachment = getAttachment(firstFile.id)
        if (attachment != null) {
            val fullPathRef = attachment.fileName
            if (!isSameAttachment(fullPathRef, fullPath)) {
                // different filename - replace provided attachment with new one
                doc.replaceAttachment(firstFile.id, fullPath)
            }
        } else {
            val attachmentRef = doc.addAttachment(fullPath)
            Logger.info(TAG, "Added attachment $fullPath to document %s", doc.id)

            (firstFile as AttachmentFileItem).id = attachmentRef.itemID
            // The put is skipped when no session is known.
            session?.let { PersistentFacade.getInstance().put(doc, it.documentSessionID) }

            Antifraud.check(context, doc as BaseMerchandising<*>, fullPath)
        }
    }

    private fun getAttachment(attachId: Int): DocumentAttachment? {
        // Int.MAX_VALUE marks an item with no attachment, so such items always take the add path.
        if (attachId == Int.MAX_VALUE) {
            return null
        }

        val doc = document ?: return null

        return doc.attachments
            .find { (it as DocumentAttachment).itemID == attachId } as DocumentAttachment?
    }

    /**
     * An unknown id or a missing document does nothing; the entry in files is left as it is.
     */
    fun removeAttachment(attachId: Int) {
        val attachment = getAttachment(attachId) ?: return

        Logger.info(TAG, "User deleted attachment: ${attachment.fileName}")
        document?.removeAttachment(attachment)

        FileUtils2.deleteFileIfExists(attachment.getFullFileName())
    }

    /**
     * position must be a valid index into files. The attachment is linked as in ensureAttachment,
     * then rectsList is stored under RECT_ATTR.
     */
    fun updateAttachmentAttributes(position: Int, rectsList: String) {
        val doc = document ?: return

        val fileItem = files[position]
        val fullPath = fileItem.pathName

        // save/update reference picture
        var attachment = getAttachment(fileItem.id)
        if (attachment != null) {
            val fullPathRef = attachment.fileName
            if (!isSameAttachment(fullPathRef, fullPath)) {
                // different filename - replace provided attachment with new one
                doc.replaceAttachment(fileItem.id, fullPath)
            }
        } else {
            attachment = doc.addAttachment(fullPath)
        }

        Logger.info(
            TAG, "updateAttachmentAttributes - added attachment" +
                    " $fullPath to document ${doc.id}"
        )

        (fileItem as AttachmentFileItem).id = attachment.itemID

        Antifraud.check(context, doc as BaseMerchandising<*>, fullPath)

        // Recognition rects attribute
        val attributes = attachment.attributes()
        var key: AttributeKey? = attributes.findAttributeKey(RECT_ATTR)
        // A new key is created, owned by the document's dist id, when the attachment has no such
        // attribute yet.
        if (key == null) {
            key = AttributeKey(RECT_ATTR, doc.id.ownerDistId())
        }

        if (DebugHelper.isDebug()) {
            Logger.debug(
                TAG, "Save/update recognition zones for %s: %s",
                attachment.guid, rectsList
            )
        }

        attributes.setValue(key, AttributeValue(rectsList))

        // After the zones are stored, the recognized image for this attachment is cleared and the
        // document is flagged as changed.
        doc.setRecognizedImage(attachment.guid, null)
        doc.setChanged(true)
    }

    /**
     * Returns null when there is no document, no attachment with the item's id, or no RECT_ATTR
     * value.
     */
    fun loadRects(position: Int): String? {
        val doc = document
        if (doc != null) {
            val fileItem = files[position]
            val attachmentID = fileItem.id

            val attachment = doc.attachments
                .find { (it as DocumentAttachment).itemID == attachmentID } as DocumentAttachment?

            if (attachment != null) {
                val recognitionAttribute = attachment.attributes()

                // reload current recognised areas
                val currentRectsAtr = recognitionAttribute.getFirstValue(RECT_ATTR)
                return currentRectsAtr?.text
            }
        }
        return null
    }

    fun getCategoryAttr(): Attribute? {
        return categoryAttr
    }

    private fun isSameAttachment(a: String, b: String) =
        UniversalAttachmentPath.makeUniversal(a) == UniversalAttachmentPath.makeUniversal(b)

    private object UniversalAttachmentPath {
        // The roots are read once, when this object is first used.
        private val list = listOf(
            PathManager.getAttachmentsTempPath(),
            PathManager.getAttachmentsPath(),
            PathManager.getLocalAttachmentsTempPath()
        )

        private val localAttachmentsPath = PathManager.getLocalAttachmentsPath()

        // The first matching root wins and is swapped for the local attachments root, so the same
        // file name under the temp root and under the local root compares equal. A path that
        // matches no root goes through PathManager.getLocalPath instead.
        fun makeUniversal(path: String): String {
            for (prefix in list) {
                if (path.startsWith(prefix)) {
                    return path.replaceRange(prefix.indices, localAttachmentsPath)
                }
            }
            return PathManager.getLocalPath(path)
        }
    }

    companion object {
        private const val TAG = "RecognitionGallery"
        private const val RECT_ATTR = 16000161
        /**
         * Bundle keys the caller must use; KEY_FILES_ARRAY holds a serializable list of IFileItem.
         */
        private const val KEY_FILES_ARRAY = "key_files_array"
        private const val KEY_START_POSITION = "key_start_position"
    }
}
