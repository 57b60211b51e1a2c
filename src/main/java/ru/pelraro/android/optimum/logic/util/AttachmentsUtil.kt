/*
 * Decides which pending-upload state a new attachment starts in, and checks that an attachment
 * file can be used. optAttachmentState depends on isUsingS3ForAttachmentsFileUpload, which
 * requires both an agent flag and stored credentials. isCorrect stands on its own.
 */
package ru.pelraro.android.optimum.logic.util

import android.graphics.BitmapFactory
import ru.pelraro.android.optimum.common.util.FileUtils
import ru.pelraro.android.optimum.logic.Persons
import ru.pelraro.android.optimum.logic.log.Logger

object AttachmentsUtil {
	private const val TAG = "AttachmentsUtil"

	const val ATTACHMENT_STATE_PENDING_S3_UPLOAD = 2
	const val ATTACHMENT_STATE_PENDING_REMOTE_DB_UPLOAD = 7

	@JvmStatic
	fun optAttachmentState() = if (isUsingS3ForAttachmentsFileUpload()) {
		ATTACHMENT_STATE_PENDING_S3_UPLOAD
	} else {
		ATTACHMENT_STATE_PENDING_REMOTE_DB_UPLOAD
	}

	@JvmStatic
	fun isUsingS3ForAttachmentsFileUpload(): Boolean {
		// 16000328: S3 upload enabled flag, 16000329: S3 credentials attribute
		return Persons.getAgentAttributeBoolean(16000328, false)
				&& S3SettingsProvider.isCredentialsExist(16000329)
	}

	@JvmStatic
	fun isCorrect(path: String): Boolean {
		if (!FileUtils.isFileExists(path)) {
			Logger.debug(TAG, "File does not exist: $path")
			return false
		}

		// Bounds-only decoding reads the image header without loading pixels. An image that cannot
		// be decoded leaves outWidth and outHeight at -1 and is rejected. A non-image file passes
		// as soon as it exists.
		if (FileUtils.isImage(path)) {
			val options = BitmapFactory.Options()
			options.inJustDecodeBounds = true
			BitmapFactory.decodeFile(path, options)
			val imageHeight = options.outHeight
			val imageWidth = options.outWidth
			if (imageHeight < 0 || imageWidth < 0) {
				Logger.debug(TAG, "Photo corrupted: $path")
				return false
			}
		}

		return true
	}
}
