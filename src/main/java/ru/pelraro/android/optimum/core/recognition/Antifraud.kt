/*
 * Checks a captured photo for fraud and stores the numeric result against the document attachment
 * with the same file name. check either decides locally from the EXIF subject distance or starts
 * an external foreground service with the photo path and this app's AntifraudReceiver. parseResult
 * then reads the service's answer from an intent. Both feed saveResult, which first tries to set
 * attribute 16000299 on the attachment and otherwise persists an AntifraudResult record, repeating
 * for the permanent path when the photo is under the temporary attachments folder.
 */
package ru.pelraro.android.optimum.core.recognition

import android.content.Context
import android.content.Intent
import android.os.Environment

import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface

import java.io.File

import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.core.states.Services
import ru.pelraro.android.optimum.logic.AttributeKey
import ru.pelraro.android.optimum.logic.AttributeValue
import ru.pelraro.android.optimum.logic.DocumentAttachment
import ru.pelraro.android.optimum.logic.DocumentType
import ru.pelraro.android.optimum.logic.Persons
import ru.pelraro.android.optimum.logic.docs.BaseMerchandising
import ru.pelraro.android.optimum.logic.log.LoggerSource
import ru.pelraro.android.optimum.logic.persistent.mappers.AntifraudResult
import ru.pelraro.android.optimum.logic.prefs.PathManager
import ru.pelraro.android.optimum.logic.common.Attributes

object Antifraud {

    private const val TAG = "Antifraud"

    private const val ACTION_ANTIFRAUD = "ru.pelraro.ACTION_ANTIFRAUD"
    private const val EXTRA_COMPONENT_NAME = "EXTRA_COMPONENT_NAME"
    private const val EXTRA_ALGORITHM_VERSION = "EXTRA_ALGORITHM_VERSION"
    private const val EXTRA_PHOTO_PATH = "EXTRA_PHOTO_PATH"
    private const val EXTRA_ANTIFRAUD_CHECK = "EXTRA_ANTIFRAUD_CHECK"
    private const val RESULT_FRAUD = 100

    /**
     * Infix and binds tighter than !=, so this tests (mask and 0x20) != 0, meaning bit 0x20 of
     * ATTR_PANORAMA_UI_MODE_MASK.
     */
    private fun isAntifraudEnabled(documentType: DocumentType) =
            documentType.getAttributeValueInteger(Attributes.ID.ATTR_PANORAMA_UI_MODE_MASK) and 0x20 != 0

    @JvmStatic
    fun check(context: Context?, document: BaseMerchandising<*>, path: String) {
        if (!isAntifraudEnabled(document.type()))
            return

        if (context == null)
            return

        // With a positive minimum from attribute 16000395 and a positive EXIF distance, the result
        // is decided here and the service is never started. For example, minimum 0.3 and distance
        // 0.2 saves RESULT_FRAUD, while distance 0.5 saves nothing. A missing EXIF tag reads as
        // 0.0 and falls through to the service.
        val minDistance = document.type().getAttributeValue(16000395)?.double ?: 0.0
        if (minDistance > 0.0) {
            val exif = ExifInterface(File(path))
            val distance = exif.getAttributeDouble(ExifInterface.TAG_SUBJECT_DISTANCE, 0.0)
            if (distance > 0.0) {
                Logger.info(TAG, "Photo $path focus distance: $distance (minimal distance >= $minDistance)")
                if (distance < minDistance) {
                    saveResult(getToLocalPath(path), RESULT_FRAUD, document)
                }
                return
            }
        }

        val intent = Intent()
        intent.component = RecognitionPanorama.getAntifraudComponent()
        intent.putExtra(EXTRA_PHOTO_PATH, path)
        // The receiver is named as the package name, a colon and the AntifraudReceiver class name.
        intent.putExtra(EXTRA_COMPONENT_NAME, context.packageName + ":" + AntifraudReceiver::class.java.name)
        intent.putExtra(EXTRA_ALGORITHM_VERSION, RecognitionPanorama.getAntifraudVersion())

        try {
            // A failure to start the service is only logged, and the photo then gets no result
            // from this call.
            Logger.debug("ForegroundService", "startForegroundService Antifraud from ${LoggerSource.getSource(4)}")
            ContextCompat.startForegroundService(context, intent)
        } catch (e: Exception) {
            Logger.error(TAG, "Cannot start Antifraud service:", e)
        }
    }

    fun parseResult(intent: Intent) {
        if (intent.action != ACTION_ANTIFRAUD)
            return

        // Intents with another action, a missing or negative result (the default is -1), or no
        // photo path are ignored. No document is passed, so the attachment is searched across all
        // sessions.
        val result = intent.getIntExtra(EXTRA_ANTIFRAUD_CHECK, -1)
        if (result < 0)
            return

        val photoPath = intent.getStringExtra(EXTRA_PHOTO_PATH) ?: return

        // The removed range 0..length is inclusive, so the separator after the storage root also
        // goes. With root /storage/emulated/0 (19 chars), /storage/emulated/0/app/a.jpg becomes
        // app/a.jpg.
        val localPath = getToLocalPath(photoPath)

        Logger.info(TAG, "Received Antifraud result for %s: %d", localPath, result)
        saveResult(localPath, result, null)
    }

    /**
     * Path in antifraud service to path in this app.
     */
    private fun getToLocalPath(path: String)
        = path.removeRange(0..Environment.getExternalStorageDirectory().absolutePath.length)

    private fun saveResult(localPath: String, result: Int, document: BaseMerchandising<*>?) {
        // Once the attribute is set on an attachment nothing more is stored. Otherwise, including
        // when the attachment already holds a value, a separate AntifraudResult is saved.
        if (setResultInAttachments(localPath, result, document))
            return

        AntifraudResult(localPath, result).save()

        val tempPathPrefix = PathManager.getLocalAttachmentsTempPath()
        // A temp path is handled again with its prefix swapped for the permanent attachments path,
        // so prefix T and path T/a.jpg become P/a.jpg. The attachment lookup is tried first for
        // that path too.
        if (localPath.startsWith(tempPathPrefix))
            saveResult(localPath.replaceRange(tempPathPrefix.indices, PathManager.getLocalAttachmentsPath()), result, document)
    }

    private fun setResultInAttachments(path: String, result: Int, document: BaseMerchandising<*>?): Boolean {
        val attachment = findAttachment(document, path)
        if (attachment == null) {
            Logger.info(TAG, "Attachment $path not found in current documents")
            return false
        }
        val attributes = attachment.attributes()
        // An existing value is never overwritten; returning false makes saveResult store a
        // separate record instead.
        if (attributes.getActualValue(16000299) != null) {
            Logger.info(TAG, "Attachment $path already has antifraud result (value of attribue 16000299)")
            return false
        }

        Logger.info(TAG, "Set antifraud result for $attachment 16000299 = $result")
        attributes.setValue(AttributeKey(16000299, Persons.getAgentOwnerDistId()), AttributeValue(result))

        return true
    }

    private fun findAttachment(document: BaseMerchandising<*>?, path: String): DocumentAttachment? {
        // With a document, only its attachments are searched. Without one, every BaseMerchandising
        // in every non-null session is searched, and the result is null if there is no session
        // manager.
        val attachments = if (document != null) {
            document.attachments.asSequence()
        } else {
            val sessionManager = Services.getSessionManager() ?: return null
            sessionManager.sessions
                    .asSequence()
                    .filterNotNull()
                    .flatMap { session ->
                        session.filterIsInstance<BaseMerchandising<*>>()
                                .asSequence()
                                .flatMap { it.attachments }
                    }
        }

        // Matching is exact string equality between fileName and the local path, and the first
        // match wins.
        return attachments.find { it.fileName == path }
    }
}
