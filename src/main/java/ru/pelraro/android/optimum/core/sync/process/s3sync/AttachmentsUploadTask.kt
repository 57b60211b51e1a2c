/*
 * Runs the upload step of a sync against the process's shared filesToUpload and failedToSendFiles
 * lists. With a client and files, it first launches a database-saving job in the scope, then sends
 * the files, then waits for that job, so results can be saved while uploads go on. Afterwards it
 * decides whether the S3 problem is persistent and, if it is, treats every file as failed.
 */
package ru.pelraro.android.optimum.core.sync.process.s3sync

import kotlinx.coroutines.CoroutineScope

/**
 * Body of the sync run; returns true only when no file ended up in the failed list, including when
 * there was nothing to upload.
 */
internal class AttachmentsUploadTask(
    private val client: S3Client?,
    private val process: AttachmentsToS3SyncProcess
) : suspend (CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: CoroutineScope): Boolean {
        // A missing client counts as a persistent issue at once, so every file falls into the
        // failed branch below. With no files queued, the result is still true, because the failed
        // list stays empty.
        if (client == null) {
            process.hasPersistentS3Issue = true
            process.logClientIsNull()
        } else {
            if (process.filesToUpload.isEmpty()) {
                process.logNoFilesToUpload()
                process.logUploadEnd()
                return true
            } else {
                process.logStart(client)
                // The job is launched before sending, so it is already running when FileSendTask
                // pushes results into the channel.
                val saveSendFileJob = with(process) { scope.launchSaveSentInfoInDbJob() }
                process.sendFilesToS3(client)
                process.awaitSaveSentInfoInDbJob(saveSendFileJob)
                // A persistent issue needs every file to have failed and a connection problem; one
                // success or a non-connection failure keeps it false.
                process.hasPersistentS3Issue = process.filesToUpload.size == process.failedToSendFiles.size
                        && process.hasPersistentS3ConnectionIssue()
            }
        }

        // On a persistent issue every file is treated as failed, replacing the partial list, and
        // each is marked accepted in the database.
        if (process.hasPersistentS3Issue) {
            process.failedToSendFiles.clear()
            process.failedToSendFiles.addAll(process.filesToUpload)
            for (item in process.failedToSendFiles) {
                process.setAcceptedStateInDb(item)
            }
        }

        process.logSummarizeInfo()

        // The result is true only when the failed list is empty. For example, 3 files with 1
        // failure and no persistent issue give false.
        return process.failedToSendFiles.isEmpty()
    }
}
