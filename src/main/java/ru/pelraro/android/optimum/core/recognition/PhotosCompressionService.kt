/*
 * Lowers the JPEG quality of a photo in place, in the background. compress() packs a path and
 * quality into an intent, and onHandleIntent unpacks it and calls compressImage up to three times
 * until it returns true. compressImage decodes the photo and writes a JPEG copy beside it. If the
 * copy decodes, it is swapped in for the original by renames, and the quality is recorded in the
 * EXIF image description so later requests skip the file. processingFile holds the path only while
 * the swap runs.
 */
package ru.pelraro.android.optimum.core.recognition

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.SystemClock
import android.util.Size
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.IOException
import ru.pelraro.android.optimum.common.log.Logger
import ru.pelraro.android.optimum.core.app.IntentService

class PhotosCompressionService : IntentService(TAG, 10) {

    override fun onHandleIntent(intent: Intent?) {
        // A null intent or action returns here, and unknown actions do nothing.
        when (intent?.action ?: return) {
            ACTION_COMPRESS_PHOTO -> {
                val filePath = intent.getStringExtra(EXTRA_PHOTO_PATH) ?: return
                // A missing quality reads as 0, which compressImage treats as out of range, so it
                // returns true without writing anything.
                val quality = intent.getIntExtra(EXTRA_QUALITY, 0)

                // Taken once before the loop, so the logged duration covers every attempt, not
                // only the last.
                val startTime = SystemClock.elapsedRealtime()
                var compressed = false

                // Only a false result, meaning a bad output or a failed swap, leads to another
                // try; skips and successes return true and end the loop.
                for (i in 0 until REPEAT_ATTEMPTS) {
                    compressed = compressImage(filePath, quality, startTime, i)
                    if (compressed) break
                }

                if (!compressed)
                    Logger.info(TAG, "Photo $filePath failed to be compressed with 3 attempts, skipping")
            }
        }
    }

    /**
     * Compress photo at [filePath] into a temp file then replaces original
     * with a compressed version of itself.
     *
     * @return false if compression failed and need to be repeated
     */
    private fun compressImage(filePath: String, quality: Int, startTime: Long, repeatAttempt: Int): Boolean {
        // Quality 0, negatives and 95 or more mean no compression; returning true stops any retry.
        if (quality !in 1..94) return true

        val photo = File(filePath)
        if (!photo.exists()) {
            Logger.info(TAG, "No file $filePath to compress, skipping")
            return true
        }

        val exif = ExifInterface(filePath)
        // The image description tag is used as a marker holding the quality from an earlier run. A
        // value of 80 means the file is already done, while an absent or non-numeric description
        // reads as 0 and is compressed.
        val existingQuality = exif.getAttributeInt(EXIF_TAG_QUALITY, 0)
        if (existingQuality in 1..94) {
            Logger.info(TAG, "Photo $filePath is already compressed to $existingQuality%, skipping")
            return true
        }

        val originalSize = photo.length()

        val options = BitmapFactory.Options().apply {
            // RGB_565 uses two bytes per pixel instead of four, lowering memory use at the cost of
            // colour depth; dithering softens the banding.
            inPreferredConfig = Bitmap.Config.RGB_565
            inJustDecodeBounds = false
            inDither = true
            inPurgeable = true
            inInputShareable = true
        }
        val bitmap = BitmapFactory.decodeFile(filePath, options)
        if (bitmap == null) {
            Logger.info(TAG, "Photo $filePath cannot be compressed (maybe reading error), skipping")
            return true
        }

        val outputPhoto = File("${filePath}_compressed")
        // createNewFile returns false if the path already exists, and then the photo is left
        // unchanged and reported as done.
        val tempFileCreated = outputPhoto.createNewFile()
        // Captured before the swap so it can be compared with the info read back from the
        // rewritten file.
        val originalInfo = bitmap.getImageInfo(exif)

        if (tempFileCreated) {
            outputPhoto.outputStream().use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it)
                it.flush()
            }

            val attemptString = if (repeatAttempt > 0) ", attempt #${repeatAttempt + 1}" else ""

            // Only the header is decoded, which is enough to catch an empty or unreadable output
            // before the original is touched.
            if (outputPhoto.isValidBitmap()) {
                // Set only around the swap, so other code can see which path is being replaced at
                // that moment.
                processingFile = filePath
                photo.replaceWith(outputPhoto)
                processingFile = ""
                // The output is still in place only when the swap did not happen and the original
                // was put back.
                if (outputPhoto.exists()) {
                    Logger.info(TAG, "Photo $filePath cannot replace original with compressed version$attemptString")
                    outputPhoto.delete()
                    bitmap.recycle()
                    return false
                }

                // The marker is saved into the file now at filePath, which is the compressed one,
                // so the quality check above skips it next time.
                exif.setAttribute(EXIF_TAG_QUALITY, quality.toString())
                exif.saveJpegAttributes(filePath)

                val compressedSize = photo.length()
                val compressedExif = ExifInterface(filePath)
                // Uses the same bitmap with the fresh EXIF, so any difference comes from EXIF size
                // or orientation.
                val photoInfo = bitmap.getImageInfo(compressedExif)
                val infoDiffWarning = if (photoInfo != originalInfo)
                    " (different from original $originalInfo)!"
                else ""

                Logger.info(TAG, "Photo $filePath [$photoInfo$infoDiffWarning] " +
                        "was compressed to $quality% from $originalSize b to $compressedSize b " +
                        "(took ${(SystemClock.elapsedRealtime() - startTime) / 1000.0} seconds$attemptString)")
            }
            else {
                Logger.info(TAG, "Photo $filePath was damaged during it's compression, revert changes$attemptString")
                outputPhoto.delete()
                bitmap.recycle()

                return false
            }
        }
        else {
            Logger.info(TAG, "Photo $filePath cannot be compressed (cannot create temp compressed file), skipping")
        }

        // Reached on success and when no temp file could be created; both cases end the retries.
        bitmap.recycle()
        return true
    }

    /**
     * True only if the file exists, is non-empty and its header gives a positive width and height;
     * inJustDecodeBounds loads no pixels.
     */
    private fun File.isValidBitmap(): Boolean =
        if (this.exists() && this.length() != 0L) {
            val bitmapOptions = BitmapFactory.Options()
            bitmapOptions.inJustDecodeBounds = true
            BitmapFactory.decodeFile(this.absolutePath, bitmapOptions)
            (bitmapOptions.outWidth > 0 && bitmapOptions.outHeight > 0)
        } else
            false

    /**
     * Builds text such as "Size: 4000x3000. Exif size: 0x0. Orientation: 1". The EXIF size appears
     * only when it differs from the decoded size, and missing tags read as 0.
     */
    private fun Bitmap.getImageInfo(exif: ExifInterface): String {
        val actualSize = Size(width, height)
        val originalSize = Size(exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0),
                                exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0))
        val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)

        val result = StringBuilder("Size: $actualSize.")
        if (originalSize != actualSize) {
            result.append(" Exif size: $originalSize.")
        }
        result.append(" Orientation: $orientation")
        return result.toString()
    }

    /**
     * Failures are logged and swallowed, so a missing marker never undoes a finished swap; such a
     * file can be compressed again later.
     */
    private fun ExifInterface.saveJpegAttributes(filePath: String) {
        try {
            this.saveAttributes()
        }
        catch (io: IOException) {
            Logger.error(TAG, "$filePath Exif wasn't saved because photo isn't actually JPEG (${io.message})")
        }
        catch (e: Exception) {
            Logger.error(TAG, "$filePath Exif wasn't saved because of $e")
            e.printStackTrace()
        }
    }

    /**
     * Replaces contents of this file with supplied [file] save for original file name.
     */
    private fun File.replaceWith(file: File) {
        val tempFile = File("${this.absolutePath}_temp")
        // The original is moved aside first so it can be restored if moving the new file in fails;
        // after a successful move the set-aside copy is deleted.
        this.renameTo(tempFile)
        if (!file.renameTo(this)) {
            tempFile.renameTo(this)
            return
        }

        tempFile.delete()
    }

    companion object {
        private const val TAG = "PhotosCompressionService"
        private const val EXIF_TAG_QUALITY = ExifInterface.TAG_IMAGE_DESCRIPTION
        private const val REPEAT_ATTEMPTS = 3

        private const val ACTION_COMPRESS_PHOTO = "ACTION_COMPRESS_PHOTO"
        private const val EXTRA_PHOTO_PATH = "FILE_PATH"
        private const val EXTRA_QUALITY = "QUALITY"

        /**
         * Name of the photo currently being compressed.
         */
        @JvmStatic
        var processingFile: String = ""
            private set

        @JvmStatic
        fun compress(context: Context?, path: String?, quality: Int) {
            // A null context or path makes this call do nothing.
            if (context != null && path != null) {
                val intent = Intent(context, PhotosCompressionService::class.java)
                intent.action = ACTION_COMPRESS_PHOTO
                intent.putExtra(EXTRA_PHOTO_PATH, path)
                intent.putExtra(EXTRA_QUALITY, quality)
                // The service is started through the application context rather than the caller's
                // context.
                context.applicationContext.startService(intent)
            }
        }
    }
}
