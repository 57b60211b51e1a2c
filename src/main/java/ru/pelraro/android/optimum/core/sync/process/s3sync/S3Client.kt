/*
 * Uploads local files to an S3-compatible bucket and returns a public URL for each one. The build
 * method assembles the client from the stored settings. sendFile checks that the bucket exists,
 * starts an upload through TransferUtility and suspends in await until a listener reports the
 * outcome. The object URL is then built from a bucket-prefixed host.
 */
package ru.pelraro.android.optimum.core.sync.process.s3sync

import android.content.Context

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.services.s3.AmazonS3
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.CannedAccessControlList

import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import ru.pelraro.android.optimum.core.log.Logger

/**
 * Client for communication with S3 cloud storage.
 */
class S3Client private constructor(
    private val fullSettings: FullSettings,
    appContext: Context
) {
    /**
     * The client sends its requests to the configured endpoint instead of the SDK's default host.
     */
    private val s3client =
        AmazonS3Client(fullSettings.credentials, fullSettings.config).apply {
            setEndpoint(fullSettings.endpoint)
        }
    private val tm = TransferUtility.builder().context(appContext).s3Client(s3client).build()
    val endpoint: String
        get() = fullSettings.endpoint
    private val hostName = endpoint.replace("https://", "https://${fullSettings.bucket}.") + "/"

    /**
     * Runs on the IO dispatcher. Any Exception, including a missing bucket or a failed upload, is
     * logged and returned as Failure instead of being thrown.
     */
    suspend fun sendFile(fileInfo: CloudClient.FileInfo): ResultResource<String> = withContext(Dispatchers.IO) {
        try {
            checkBucket(s3client, fullSettings.endpoint, fullSettings.bucket)
            ResultResource.Success(sendObject(fileInfo))
        } catch (e: Exception) {
            val msg = "Error while send file ${fileInfo.file.absolutePath}: ${e.message}"
            Logger.error(TAG, msg, e)
            ResultResource.Failure(e)
        }
    }

    @Throws(BucketNotExistException::class)
    private fun checkBucket(s3: AmazonS3, endpoint: String, bucketName: String) {
        if (!s3.doesBucketExist(bucketName)) {
            throw BucketNotExistException(bucketName, endpoint)
        }
    }

    private suspend fun sendObject(fileInfo: CloudClient.FileInfo): String {
        val startTime = System.currentTimeMillis()
        // For example, the directory "docs" and the file "a.pdf" give the key "docs/a.pdf".
        val objectKey = fileInfo.targetDirectoryName + "/" + fileInfo.targetFileName
        val observer = tm.upload(
            fullSettings.bucket,
            objectKey,
            fileInfo.file,
            CannedAccessControlList.PublicRead
        )
        // Suspends until the transfer completes. A cancelled or failed transfer throws here, and
        // sendFile's catch handles it.
        await(observer)
        val endTime = System.currentTimeMillis()
        Logger.info(TAG,
            "File was sent: $objectKey (${fileInfo.file.length()} bytes) in " +
                "${(endTime - startTime) / 1000.0} s")

        return getAbsoluteUrl(objectKey)
    }

    /**
     * Turns the listener callbacks into a single resume of the coroutine. Only events for this
     * observer's id count. COMPLETED resumes normally, while CANCELED or onError resumes with an
     * exception. All other states are ignored.
     */
    suspend fun await(observer: TransferObserver) {
        return suspendCancellableCoroutine { cont ->
            observer.setTransferListener(object : TransferListener {
                override fun onStateChanged(id: Int, state: TransferState?) {
                    if (observer.id == id) {
                        // Skips the callback if the coroutine has already finished or been
                        // cancelled, so it is not resumed twice.
                        if (!cont.isActive) return

                        when (state) {
                            TransferState.COMPLETED -> {
                                cont.resume(Unit) {}
                            }
                            TransferState.CANCELED -> {
                                cont.resumeWithException(Exception("Uploading canceled"))
                            }
                            else -> {}
                        }
                    }
                }

                override fun onProgressChanged(id: Int, byteCurrent: Long, byteTotal: Long) {

                }

                override fun onError(id: Int, ex: Exception?) {
                    if (observer.id == id) {
                        // A null error is replaced by a generic exception, so the caller still
                        // gets an exception.
                        cont.resumeWithException(ex ?: Exception("Unknown exception. Got null exception"))
                    }
                }
            })
            // Stop the upload when the waiting coroutine is cancelled
            cont.invokeOnCancellation { tm.cancel(observer.id) }
        }
    }

    private fun getAbsoluteUrl(relativeUrl: String) = hostName + relativeUrl

    companion object {
        private const val TAG = "S3Client"
        fun build(appContext: Context): S3Client? {
            // Returns null when no settings are available, so callers must handle a missing
            // client.
            val fullSettings = SettingsProvider.getFullSettings() ?: return null
            return S3Client(fullSettings, appContext)
        }
    }
}
