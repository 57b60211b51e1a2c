/*
 * Uploads locally stored attachment files to an S3 cloud endpoint as one sync process. The files
 * come from two sources: document attachments tied to orders, and survey answer attachments.
 * doExecution checks read permission and network policy, builds the client, and reads pending rows
 * (state 2, no URL) from two tables. It drops rows whose file is missing, then hands the client
 * and this process to AttachmentsUploadTask under runBlocking. The internal helpers upload files
 * in pairs, drain sent-file records from an unbounded channel into the database with one
 * coroutine, collect failures in a queue, and write summary messages under syncCode.
 */
package ru.pelraro.android.optimum.core.sync.process.s3sync

import android.database.Cursor

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import ru.pelraro.android.optimum.common.util.DateUtils
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.fragments.runner.PermissionRequestRunner
import ru.pelraro.android.optimum.core.log.Logger.info
import ru.pelraro.android.optimum.core.log.Logger.warn
import ru.pelraro.android.optimum.database.DbHelper
import ru.pelraro.android.optimum.logic.Persons
import ru.pelraro.android.optimum.logic.prefs.PathManager
import ru.pelraro.android.optimum.sync.SyncParameters
import ru.pelraro.android.optimum.sync.core.ISyncNotificationHandler
import ru.pelraro.android.optimum.sync.process.SyncProcess
import ru.pelraro.android.optimum.sync.util.NetworkUtils
import ru.pelraro.android.optimum.logic.common.Attributes

class AttachmentsToS3SyncProcess(data: SyncParameters, observer: ISyncNotificationHandler) :
    SyncProcess(data, observer) {

    /**
     * Unbounded buffer, so a sender never suspends waiting for the database job;
     * launchSaveSentInfoInDbJob reads it and awaitSaveSentInfoInDbJob closes it.
     */
    internal val sentFileChannel = Channel<SentFileInfo>(Channel.UNLIMITED)
    /**
     * Incremented once per item the save job takes from the channel, before the save runs, so it
     * counts handed-off sends rather than confirmed database writes.
     */
    private val sentFilesCount = MutableStateFlow(0)
    /**
     * Filled by doExecution from the database query, already stripped of missing files;
     * sendFilesToS3 reads it in pairs.
     */
    internal val filesToUpload = mutableListOf<CloudClient.FileInfo>()
    /**
     * Filled by handleSendError; its size and entries feed logSummarizeInfo.
     */
    internal val failedToSendFiles = ConcurrentLinkedQueue<CloudClient.FileInfo>()
    /**
     * Quoted in the summary text for failed files when hasPersistentS3Issue is set.
     */
    internal val acceptedState = 7
    /**
     * Passed as the code on every Message, LogicError and ConnectionError this process emits.
     */
    internal val syncCode = -1002
    /**
     * Held around the addition to failedToSendFiles in handleSendError.
     */
    private val mutex = Mutex()
    /**
     * Chooses which failure wording logSummarizeInfo uses; false selects the "retried next time"
     * branch.
     */
    internal var hasPersistentS3Issue = false

    /**
     * Returns false without touching the database when read permission is missing, or when mobile
     * data is not allowed and WiFi is unavailable. Otherwise the result is whatever
     * AttachmentsUploadTask yields. runBlocking holds the calling thread until the task finishes
     * and runs it on the Default dispatcher.
     */
    override fun doExecution(): Boolean {
        if (!hasFileReadPermission()) {
            logHasNotFileReadPermission()
            return false
        }

        if (!isAllowUseGPRS() && !isWiFiAvailable()) {
            logNoWiFiAndGPRSDenied()
            return false
        }

        val client = S3Client.build(context.applicationContext)

        // Done before the task starts, so the work list is fixed when uploading begins.
        filesToUpload.addAll(getFilesInfo())

        return runBlocking(Dispatchers.Default, AttachmentsUploadTask(client, this))
    }

    internal fun hasPersistentS3ConnectionIssue(): Boolean {
        return InternetChecker().hasInternet()
    }

    /**
     * Closing first is required: the save job's for loop ends only once the channel is closed and
     * empty, so joining without closing would suspend forever. Items already buffered are still
     * saved before join returns.
     */
    internal suspend fun awaitSaveSentInfoInDbJob(saveInDbJob: Job) {
        sentFileChannel.close()
        saveInDbJob.join()
    }

    /**
     * Missing files are only reported by logPreparedFiles and never converted, so they never reach
     * filesToUpload.
     */
    private fun getFilesInfo(): List<CloudClient.FileInfo> {
        val filesInfoDbEntity = getFilesInfoToSend()
        val existsFilesInfo = excludeNonExistsFiles(filesInfoDbEntity)
        logPreparedFiles(filesInfoDbEntity, existsFilesInfo)
        return existsFilesInfo.map { it.toFileInfo() }
    }

    /**
     * At most SEND_FILE_CHUNK_SIZE uploads run at once, and each chunk must finish before the next
     * begins; with 5 files and size 2 the rounds are 2, 2, 1. An exception escaping one child
     * cancels its sibling and propagates out of this method, so later chunks are not started.
     */
    internal suspend fun sendFilesToS3(client: S3Client) {
        filesToUpload
            .chunked(SEND_FILE_CHUNK_SIZE)
            .forEach { fileInfoList ->
                coroutineScope {
                    fileInfoList
                        .map { async { launchSendAsync(client, it).await() } }
                        .awaitAll()
                }
            }
    }

    /**
     * Starts a child of the receiver scope that saves sent files one at a time in arrival order,
     * so database writes never overlap. The loop suspends while the channel is empty and ends only
     * when it is closed and drained.
     */
    internal fun CoroutineScope.launchSaveSentInfoInDbJob(): Job =
            launch {
                for (sentFile in sentFileChannel) {
                    sentFilesCount.update { count -> count + 1 }
                    saveUrlInDb(sentFile)
                }
            }

    /**
     * Runs the SentUrlSaveTask block on the IO dispatcher and suspends until it completes.
     */
    private suspend fun saveUrlInDb(sentFile: SentFileInfo) {
        withContext(Dispatchers.IO, SentUrlSaveTask(sentFile, this))
    }

    /**
     * The FileSendTask block runs in a fresh scope, which does not return until every coroutine
     * started inside it has completed.
     */
    internal suspend fun launchSendAsync(client: S3Client, fileInfo: CloudClient.FileInfo): Deferred<Unit> =
            coroutineScope(FileSendTask(client, fileInfo, this))

    internal suspend fun handleSendError(fileInfo: CloudClient.FileInfo, e: Throwable) {
        // Prefers the cause's class name, so a wrapped exception reports the underlying error
        // type; with no cause, the exception's own class name is used.
        val errorType = e.cause?.javaClass?.simpleName ?: e.javaClass.simpleName
        warn(TAG, "file send exception. File info: $fileInfo. Error type - $errorType")
        val errorMessage = context.getString(R.string.s3_msg_file_send_error, fileInfo.file.name, errorType)
        LogicError(
            errorMessage,
            syncCode, -1, -1, false)

        // Each failed send adds one entry with no de-duplication, so a file failing twice would be
        // listed twice.
        mutex.withLock {
            failedToSendFiles.add(fileInfo)
        }
    }

    /**
     * Runs AcceptedStateSaveTask on the IO dispatcher and suspends until it finishes.
     */
    internal suspend fun setAcceptedStateInDb(fileInfo: CloudClient.FileInfo) {
        withContext(Dispatchers.IO, AcceptedStateSaveTask(fileInfo, this))
    }

    /**
     * The two failure branches are exclusive. A persistent issue lists failed files with the
     * acceptedState note; otherwise a non-empty queue is listed as retried next time. The totals
     * line and logUploadEnd are emitted in every case, even when nothing failed.
     */
    internal fun logSummarizeInfo() {
        if (hasPersistentS3Issue) {
            val failedFilesList =
                failedToSendFiles.map { "${it.file.name}, GUID - ${it.guid}, newState - $acceptedState" }
            info(
                TAG,
                "The files failed to upload and will be uploaded during the standard synchronization " +
                        "and set new state $acceptedState :${failedFilesList.joinToString("; ")}",
            )
            Message(context.getString(R.string.s3_msg_files_will_not_be_uploaded), syncCode, false)
            failedFilesList.forEach { Message(it, syncCode, false) }
        }
        else if (failedToSendFiles.isNotEmpty()) {
            val failedFilesList = failedToSendFiles.map { "${it.file.name}, GUID - ${it.guid}" }
            info(
                TAG,
                "The files failed to upload and will be retried next time:" +
                        failedFilesList.joinToString("; ")
            )
            Message(context.getString(R.string.s3_msg_files_not_uploaded), syncCode, false)
            failedFilesList.forEach { Message(it, syncCode, false) }
        }
        // sentFilesCount includes only items the save job has already taken, so any still buffered
        // in the channel are not counted here.
        info(
            TAG,
            "Total sent: ${sentFilesCount.value}, total failed to send: ${failedToSendFiles.size}",
        )
        Message(
            context.getString(R.string.s3_msg_result, sentFilesCount.value, failedToSendFiles.size),
            syncCode,
            false
        )
        logUploadEnd()
    }

    internal fun logNoFilesToUpload() {
        info(TAG, "No files to upload")
        Message(context.getString(R.string.s3_msg_no_files_to_upload), syncCode, false)
    }

    internal fun logUploadEnd() {
        info(TAG, "${context.getString(R.string.sync_type_mini_attachments_to_s3)} complete")
        Message(
            "${context.getString(R.string.sync_type_mini_attachments_to_s3)}" +
                    " ${context.getString(R.string.s3_msg_sync_complete)}",
            syncCode,
            false
        )
    }

    /**
     * filterNot with contains compares by equals, and because existsFilesInfo is filtered from the
     * same list, the same instances match. Example: 5 records of which 3 files exist give the
     * counts 5, 3, 2.
     */
    private fun logPreparedFiles(allFilesInfo: List<FileInfoDbEntity>, existsFilesInfo: List<FileInfoDbEntity>) {
        val nonExistsFilesInfo = allFilesInfo.filterNot { existsFilesInfo.contains(it) }

        info(TAG,
            "Total records found: ${allFilesInfo.size}, total files found: ${existsFilesInfo.size}, " +
                    "total files not found: ${nonExistsFilesInfo.size}"
        )
        Message(
            context.getString(
                R.string.s3_msg_attachments_summary,
                allFilesInfo.size, existsFilesInfo.size, nonExistsFilesInfo.size
            ),
            syncCode,
            false
        )
        if (nonExistsFilesInfo.isNotEmpty()) {
            val notFoundFilesList =
                nonExistsFilesInfo.map { "${PathManager.getLocalPath(it.file.absolutePath)}, GUID - ${it.guid()}" }
            info(TAG, "Files not found: ${notFoundFilesList.joinToString("; ")}")
            Message(context.getString(R.string.s3_msg_files_not_found_title), syncCode, false)
            notFoundFilesList.forEach { Message(it, syncCode, false) }
        }
    }

    /**
     * Emits the endpoint and the chunk size to the log, followed by two user messages.
     */
    internal fun logStart(client: S3Client) {
        info(
            TAG,
            "${context.getString(R.string.sync_type_mini_attachments_to_s3)}" +
                    " started. Endpoint - ${client.endpoint}." +
                    "Simultaneous uploading portion size - $SEND_FILE_CHUNK_SIZE"
        )
        Message("${context.getString(R.string.sync_type_mini_attachments_to_s3)}" +
                " ${context.getString(R.string.s3_msg_sync_started)}", syncCode, false)
        Message(context.getString(R.string.s3_msg_cloud_endpoint, client.endpoint), syncCode, false)
    }

    internal fun logClientIsNull() {
        warn(
            TAG,
            "client init exception: Settings for S3 client not found. Uploading to S3 is not possible! Service will be stopped"
        )
        LogicError(
            context.getString(R.string.s3_msg_cloud_client_not_initialized),
            syncCode,
            -1,
            -1,
            false
        )
    }

    private fun logNoWiFiAndGPRSDenied() {
        warn(
            TAG,
            "No WiFi and mobile internet not allowed. Uploading to S3 is not possible! Service will be stopped"
        )
        ConnectionError(
            context.getString(R.string.s3_msg_no_wifi_no_mobile_internet),
            syncCode,
            -1,
            -1,
            false
        )
    }

    private fun logHasNotFileReadPermission() {
        warn(
            TAG,
            "No permission to read files. Uploading to S3 is not possible! Service will be stopped"
        )
        LogicError(
            context.getString(R.string.s3_msg_no_permission_read_files),
            syncCode,
            syncCode,
            -1,
            false
        )
    }

    private fun hasFileReadPermission(): Boolean {
        // Checks only READ_EXTERNAL_STORAGE.
        val isGranted = PermissionRequestRunner.arePermissionsGranted(context, "android.permission.READ_EXTERNAL_STORAGE")
        if (!isGranted) {
            warn(TAG, "Read external storage permission is denied")
            return false
        }
        return true
    }

    /**
     * isFile also drops paths that exist but are directories.
     */
    private fun excludeNonExistsFiles(fileInfoDbEntities: List<FileInfoDbEntity>) =
        fileInfoDbEntities.filter { it.file.exists() && it.file.isFile }

    private fun isWiFiAvailable() = NetworkUtils.isHighSpeedConnectionAllowed(context)

    // Agent attribute 163 permits synchronization over mobile internet
    private fun isAllowUseGPRS() =
        Persons.getAgentAttributeBoolean(Attributes.ID.OFID_SYNC_IMAGES_GPRS, false)

    override fun isInitial() = false

    override fun usesSyncServer() = false

    override fun isPasswordRequired(response: Int) = false

    /**
     * Builds one list from two tables, document attachments first, then survey attachments; both
     * queries take only rows in state 2 with no stored URL.
     */
    private fun getFilesInfoToSend(): List<FileInfoDbEntity> {
        val filesInfoToSend = ArrayList<FileInfoDbEntity>()
        var cursor: Cursor? = null
        try {
            // The LEFT JOIN combined with orDate IS NOT NULL drops attachments that have no
            // matching order, since their orDate is null. The column indexes below follow this
            // SELECT order.
            cursor = DbHelper.query(
                db(),
                "SELECT  a.MasterFID,  a.DocID, a.FileID, a.FileName, a.AttrID, a.OwnerDistId, a.GUID, o.orDate FROM DS_DocAttachments a LEFT JOIN DS_Orders o ON a.DocID = o.OrID AND a.MasterFid = o.MasterFid AND a.OwnerDistID = o.OwnerDistId  WHERE  a.State = ? AND a.URL IS NULL AND o.orDate IS NOT NULL",
                2
            )
            if (cursor.moveToFirst()) {
                do {
                    val masterFID = cursor.getInt(0)
                    val docId = cursor.getInt(1)
                    val fileId = cursor.getInt(2)
                    val localFileUrl = cursor.getString(3)
                    val fullFileUrl = PathManager.getFullPath(localFileUrl)
                    val attrId = cursor.getInt(4)
                    val ownerDistId = cursor.getInt(5)
                    val guid = cursor.getString(6)
                    // The order date is stored as a number and converted with DateUtils.from; it
                    // becomes the target directory date.
                    val orderDate = cursor.getDouble(7)
                    val orDate = DateUtils.from(orderDate)

                    filesInfoToSend.add(
                        DocumentFileInfoDbEntity(
                            masterFID,
                            docId,
                            fileId,
                            fullFileUrl,
                            attrId,
                            ownerDistId,
                            guid,
                            orDate
                        )
                    )
                } while (cursor.moveToNext())
            }
            // The cursor variable is reused, so the first result set is closed here; the finally
            // block closes only the cursor it last refers to.
            cursor.close()

            // Survey rows count as unsent when ResultURL is null or empty; the inner join skips
            // attachments with no matching survey result.
            cursor = DbHelper.query(
                db(),
                "SELECT a.ResultPath, r.AnswerDate, a.OwnerDistId, a.SurResGuid, a.SectionNUM, a.SectionID, a.QuestionID, a.ResultID FROM DS_Survey_Question_Results_Attachments a INNER JOIN DS_Survey_Results r ON r.OwnerDistId = a.OwnerDistId AND r.SurResGuid = a.SurResGuid WHERE a.State = ? AND (a.ResultURL IS NULL OR LENGTH(a.ResultURL) = 0) ",
                2
            )
            if (cursor.moveToFirst()) {
                do {
                    val fullFileUrl = PathManager.getFullPath(cursor.getString(0))
                    // The answer date becomes the directory date for survey files.
                    val answerDate = DateUtils.from(cursor.getDouble(1))
                    val ownerDistId = cursor.getInt(2)
                    val surResGuid = cursor.getString(3)
                    val sectionNUM = cursor.getInt(4)
                    val sectionID = cursor.getInt(5)
                    val questionID = cursor.getInt(6)
                    val resultID = cursor.getInt(7)

                    filesInfoToSend.add(SurveyFileInfoDbEntity(
                        fullFileUrl, answerDate, ownerDistId, surResGuid,
                        sectionNUM, sectionID, questionID, resultID
                    ))
                } while (cursor.moveToNext())
            }
        } finally {
            cursor?.close()
        }
        return filesInfoToSend
    }

    /**
     * Items of this type flow through sentFileChannel into saveUrlInDb, pairing a file with its
     * URL.
     */
    data class SentFileInfo(val fileInfo: CloudClient.FileInfo, val url: String)

    /**
     * Base for rows read from the database: date picks the target directory, and the subclass's
     * fileName picks the object name.
     */
    abstract class FileInfoDbEntity(val file: File, val date: Date) {

        /**
         * Recomputed on each read; files from the same day share one directory name, formatted as
         * year, month and day joined by underscores.
         */
        val targetDirectoryName: String
            get() = SimpleDateFormat("yyyy_MM_dd", Locale.getDefault()).format(date)

        /**
         * Example: fileName "1_10_20_30_5_abc" with file photo.jpg gives "1_10_20_30_5_abc.jpg"; a
         * file without an extension yields a name ending in a dot.
         */
        val targetFileName: String
            get() = fileName + "." + file.extension

        abstract fun toFileInfo(): CloudClient.FileInfo

        abstract fun guid(): String

        abstract val fileName: String
    }

    class DocumentFileInfoDbEntity(
        val masterFID: Int,
        val docId: Int,
        val fileId: Int,
        fullPathToFile: String,
        val attrId: Int,
        val ownerDistId: Int,
        val guid: String,
        orderDate: Date
    ) : FileInfoDbEntity(File(fullPathToFile), orderDate) {

        /**
         * With ownerDistId 1, masterFID 10, docId 20, fileId 30, attrId 5 and guid "abc", the name
         * is "1_10_20_30_5_abc".
         */
        override val fileName: String
            get() = "${ownerDistId}_${masterFID}_${docId}_${fileId}_${attrId}_${guid}"

        /**
         * The stored GUID, not the composite name, identifies the file to the cloud client.
         */
        override fun toFileInfo(): CloudClient.FileInfo =
            CloudClient.DocumentFileInfo(guid, file, targetDirectoryName, targetFileName)

        override fun guid() = guid
    }

    class SurveyFileInfoDbEntity(
        fullPathToFile: String,
        date: Date,
        val ownerDistId: Int,
        val surResGuid: String,
        val sectionNUM: Int,
        val sectionID: Int,
        val questionID: Int,
        val resultID: Int
    ) : FileInfoDbEntity(File(fullPathToFile), date) {

        /**
         * Built from the survey keys; it doubles as the identifier returned by guid().
         */
        override val fileName: String
            get() = "${ownerDistId}_${surResGuid}_${sectionNUM}_${sectionID}_${questionID}_${resultID}"

        /**
         * Passes the entity itself rather than a GUID string.
         */
        override fun toFileInfo(): CloudClient.FileInfo =
            CloudClient.SurveyFileInfo(this, file, targetDirectoryName, targetFileName)

        /**
         * Survey rows have no single GUID, so the composite fileName is used instead; messages
         * built from guid() show this name.
         */
        override fun guid() = fileName
    }

    companion object {
        private const val TAG = "AWSlikeS3"
        /**
         * Used for chunking in sendFilesToS3 and reported in logStart.
         */
        private const val SEND_FILE_CHUNK_SIZE = 2
    }
}
