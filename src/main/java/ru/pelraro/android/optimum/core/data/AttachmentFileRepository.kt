/*
 * Downloads an attachment into the app's local attachments directory and records the saved file's
 * absolute path under the attachment GUID, exposed as an RxJava Single built from a coroutine.
 * Each call validates the inputs and client, checks storage permissions and creates the directory,
 * then waits for the fetch result and saves or logs it. A blank input, a missing client, denied
 * permissions or an unusable directory emit File("") instead of an error.
 */
package ru.pelraro.android.optimum.core.data

import android.Manifest
import android.content.Context
import io.reactivex.rxjava3.core.Single
import java.io.File
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.rx3.rxSingle
import ru.pelraro.android.optimum.core.fragments.runner.PermissionRequestRunner
import ru.pelraro.android.optimum.core.sync.process.s3sync.AttachmentFileDbSaverFactory
import ru.pelraro.android.optimum.core.sync.process.s3sync.CloudClient
import ru.pelraro.android.optimum.core.sync.process.s3sync.CloudClientFactory
import ru.pelraro.android.optimum.logic.prefs.PathManager
import ru.pelraro.android.optimum.sync.log.Logger

object AttachmentFileRepository {

    private const val TAG = "AttachmentFileRepository"

    /**
     * When the factory returns null, every fetch emits File("") without touching the network.
     */
    private val remoteSource: CloudClient? =
        CloudClientFactory.create(CloudClientFactory.ClientType.Retrofit)
    private val dbListener = AttachmentFileDbSaverFactory.create()

    fun fetchFileAndSaveInfo(
        url: String,
        attachmentGuid: String,
        context: Context
    ): Single<File> = rxSingle {
        if (remoteSource == null || isParamsNotMatch(url, attachmentGuid)) {
            return@rxSingle File("")
        }

        val targetDirectory = ensureAndGetTargetDirectory(context) ?: return@rxSingle File("")

        // The filter skips loading emissions, so first() suspends until a finished result arrives;
        // it throws if the flow completes without one.
        val fetchResponse = remoteSource.fetchFile(url, targetDirectory)
            .filter { resource -> !resource.isLoading }
            .first()

        if (fetchResponse.isSuccess) {
            val file = fetchResponse.asSuccess().data
            // The path is stored only on success, so a failed download leaves no database entry.
            dbListener.saveFilePath(attachmentGuid, file.absolutePath)
        } else {
            val errorMessage = fetchResponse.asError().error.message
            Logger.error(TAG, "Error while fetch attachment file - $errorMessage")
        }

        // Falls back to an empty-path File when the response carries no data.
        fetchResponse.data ?: File("")
    }

    private fun isParamsNotMatch(url: String, attachmentGuid: String): Boolean {
        // Both checks run before returning, so both warnings are logged when both values are
        // blank.
        val isUrlBlank = url.isBlank()
        val isGuidBlank = attachmentGuid.isBlank()

        if (isUrlBlank) Logger.warn(TAG, "url is blank!")
        if (isGuidBlank) Logger.warn(TAG, "attachment GUID is blank!")

        return isUrlBlank || isGuidBlank
    }

    private fun ensureAndGetTargetDirectory(context: Context): String? {
        if (!PermissionRequestRunner.arePermissionsGranted(
                context,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            Logger.warn(TAG, "Read and write external storage permissions are denied")
            return null
        }

        val targetDirectoryPath: String? = PathManager.getFullPath(PathManager.getLocalAttachmentsPath())
        if (!ensurePath(targetDirectoryPath)) {
            return null
        }

        return targetDirectoryPath
    }

    private fun ensurePath(targetDirectoryPath: String?): Boolean = runCatching {
        // A null path makes !! throw; runCatching logs it and returns false, as it does for mkdirs
        // failures.
        val targetDirectoryFile = File(targetDirectoryPath!!)
        targetDirectoryFile.exists() || targetDirectoryFile.mkdirs()
    }.onFailure { e ->
        Logger.error(
            TAG,
            "Cannot open or create attachment folder on storage: $targetDirectoryPath. Error - ${e.message}"
        )
    }.getOrDefault(false)
}
