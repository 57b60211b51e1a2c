/*
 * Uploads photos queued under the PhotosHostingDirectory send directory to an S3-compatible
 * server, and decides from an agent attribute holding a date range whether this extra upload is
 * on. send reads S3 settings, builds an AmazonS3Client for the configured endpoint and checks that
 * the bucket exists. It then uploads each file of each subdirectory under the key
 * directory/fileName, deleting each file after upload and each subdirectory once empty. Any
 * exception ends the pass and is logged and handed to S3ClientErrorManager, while the count of
 * files sent so far is still logged.
 */
package ru.pelraro.android.optimum.core.util

import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.services.s3.AmazonS3
import com.amazonaws.services.s3.AmazonS3Client
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import ru.pelraro.android.optimum.common.util.DateUtils
import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.core.states.S3ClientErrorManager
import ru.pelraro.android.optimum.logic.Persons
import ru.pelraro.android.optimum.logic.recognition.PhotosHostingDirectory
import ru.pelraro.android.optimum.logic.util.S3Settings
import ru.pelraro.android.optimum.logic.util.S3SettingsProvider

/**
 * Класс для дополнительной загрузки фотографий на сервер S3.
 * Срок действия задаётся атрибутом агента 16000313 в формате yyyyMMdd-yyyyMMdd, например 20180101-20181231
 */
object PhotosHosting {
    private const val TAG = "PhotosHosting"

    /**
     * Нужно ли отправлять файлы на дополнительный сервер
     */
    @JvmStatic
    fun isKeep(): Boolean {
        // The result is true only when the attribute parses into a period that contains the
        // current date; a missing or unparsable value gives false.
        val agent = Persons.getAgentAttributeString(16000313)
        val agentPeriod = KeepPeriod.parse(agent)
        if (agentPeriod?.isToday() == true) {
            return true
        }
        return false
    }

    private open class KeepPeriod(
        val dateBegin: Date,
        val dateEnd: Date
    ) {
        companion object {
            /**
             * A fixed yyyyMMdd pattern with the ROOT locale keeps parsing independent of the
             * device locale.
             */
            private val dateFormatSimple = SimpleDateFormat("yyyyMMdd", Locale.ROOT)

            fun parse(text: String?): KeepPeriod? {
                if (text.isNullOrEmpty()) return null
                // Begin is the text before the first '-' and end the text after it; with no '-'
                // both calls return the whole text, so a single date becomes a one-day period.
                val dateBegin: Date? = try { dateFormatSimple.parse(text.substringBefore('-').trim()) } catch (e: ParseException) { null }
                val dateEnd: Date? = try { dateFormatSimple.parse(text.substringAfter('-').trim()) } catch (e: ParseException) { null }
                if (dateBegin != null && dateEnd != null) {
                    // конец периода включительно: граница сдвигается на следующий день
                    val dateEndExclusive = DateUtils.addDays(dateEnd, 1) ?: return null
                    return KeepPeriod(dateBegin, dateEndExclusive)
                }
                return null
            }
        }

        /**
         * Both bounds are inclusive, checked against DateUtils.nowDate().
         */
        open fun isToday(): Boolean {
            val currentDate: Date = DateUtils.nowDate()
            return !currentDate.before(dateBegin) && !currentDate.after(dateEnd)
        }
    }


    fun send() {
        // Without an agent nothing is uploaded.
        if (Persons.getAgent() == null) return
        val s3Settings =
            S3SettingsProvider.getSettings(16000314, 16000412)
        // Null settings log a message and return before any client is created.
        val settings = with(HostingSettings) { s3Settings?.asHostingSettings() }
        if (settings == null) {
            Logger.info(TAG, "Hosting params (option 16000314)")
            return
        }
        val sent = sendAllFiles(settings)
        Logger.info(TAG, "$sent files was sent to ${settings.endpoint}")
    }

    private fun sendAllFiles(settings: HostingSettings): Int {
        var sent = 0
        try {
            val clientConfig = S3ClientConfigProvider.getClientConfig()
            val s3Client = AmazonS3Client(settings.credentials, clientConfig)
            s3Client.setEndpoint(settings.endpoint)
            val bucketName = settings.bucket
            // The bucket is checked before any local files are listed, so a wrong bucket name
            // sends nothing and deletes nothing.
            if (!checkBucket(s3Client, settings.endpoint, bucketName)) return 0
            val sendDirectories = PhotosHostingDirectory.getSendDirectory().listFiles()?.filter {
                it.isDirectory
            }
            sendDirectories?.forEach {
                val name = it.name
                // A file is deleted only after putObject returns; if the upload throws, the file
                // stays for the next pass and the loop stops.
                it.listFiles()?.forEach { file ->
                    sendFile(s3Client, bucketName, name, file)
                    file.delete()
                    sent++
                }
                // The directory is listed again after the uploads and removed only if nothing is
                // left in it.
                if (it.listFiles().isNullOrEmpty()) it.delete()
            }
        } catch (e: Exception) {
            val message = "Error while working with AWS S3: ${e.message}"
            Logger.error(TAG, message, e)
            S3ClientErrorManager.handleError(e)
            e.printStackTrace()
        }
        return sent
    }

    private fun checkBucket(amazonS3: AmazonS3, endpoint: String, bucketName: String): Boolean {
        if (!amazonS3.doesBucketExist(bucketName)) {
            Logger.error(TAG, "Bucket $bucketName in $endpoint does not exists!")
            // Logging the buckets that do exist shows which name the settings should hold.
            val existingBuckets = amazonS3.listBuckets().joinToString()
            Logger.error(TAG, "Existing buckets: $existingBuckets")
            return false
        }
        return true
    }

    private fun sendFile(client: AmazonS3, bucketName: String, directoryName: String, file: File) {
        val time = System.currentTimeMillis()
        // The key mirrors the local layout: file x.jpg in folder 42 becomes "42/x.jpg".
        val key = "$directoryName/${file.name}"
        client.putObject(bucketName, key, file)
        // Elapsed milliseconds are turned into fractional seconds, so 1500 ms is logged as 1.5 s.
        val accessTimeSeconds = (System.currentTimeMillis() - time) / 1000.0
        Logger.info(TAG, "File was sent: $key (${file.length()} bytes) in $accessTimeSeconds s")
    }

    private class HostingSettings(
        val endpoint: String,
        accessKey: String,
        secretKey: String,
        val bucket: String
    ) {
        /**
         * The credentials are built once in the constructor, and the raw keys are not kept as
         * fields.
         */
        val credentials = BasicAWSCredentials(accessKey, secretKey)

        companion object {
            // Because the extension is declared inside the companion, send calls it within
            // with(HostingSettings).
            fun S3Settings.asHostingSettings(): HostingSettings {
                return HostingSettings(endpoint, accessKey, secretKey, bucket)
            }
        }
    }
}
