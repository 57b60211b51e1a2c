/*
 * Uploads one attachment through the S3 client inside an async child of the scope it is given, and
 * returns the Deferred, so the caller can start many uploads and await them together. On success
 * it logs the local path, builds a user message from a string resource, and sends the file info
 * with its URL into the process's sentFileChannel. On failure it hands the error to the process.
 */
package ru.pelraro.android.optimum.core.sync.process.s3sync

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.logic.prefs.PathManager

/**
 * Sends one file in a child async of the given scope; a failure is passed to handleSendError
 * rather than thrown.
 */
internal class FileSendTask(
    private val client: S3Client,
    private val fileInfo: CloudClient.FileInfo,
    private val process: AttachmentsToS3SyncProcess
) : suspend (CoroutineScope) -> Deferred<Unit> {

    override suspend fun invoke(scope: CoroutineScope): Deferred<Unit> = scope.async {
        val sendResultResource = client.sendFile(fileInfo)
        if (sendResultResource.isSuccess) {
            val url = sendResultResource.asSuccess().data

            // The URL travels together with its file info, so the saver can pick the right table
            // and key.
            val sentFileInfo = AttachmentsToS3SyncProcess.SentFileInfo(fileInfo, url)
            Logger.info("AWSlikeS3", "Sent: ${PathManager.getLocalPath(fileInfo.file.path)}")
            val s = process.context.getString(R.string.s3_msg_file_sent, fileInfo.file.name)

            process.Message(s, process.syncCode, false)
            // Handing the result to the channel lets the save-to-database job write the URL while
            // other uploads continue; this suspends if the channel has no room.
            process.sentFileChannel.send(sentFileInfo)
        } else {
            // A failure reported in the result goes to handleSendError rather than being thrown,
            // so it does not cancel sibling uploads in the same scope.
            process.handleSendError(fileInfo, sendResultResource.asFailure().error)
        }
    }
}
