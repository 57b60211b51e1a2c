/*
 * Declares the contract for a remote file store. sendFile uploads a file described by FileInfo and
 * returns a single ResultResource with a String payload. fetchFile downloads from a URL into a
 * target directory and emits progress as a Flow of LoadingResource values. The FileInfo subclasses
 * carry the same upload fields, and the survey variant also keeps its database entity.
 */
package ru.pelraro.android.optimum.core.sync.process.s3sync

import java.io.File

import kotlinx.coroutines.flow.Flow

import ru.pelraro.android.optimum.logic.prefs.PathManager

interface CloudClient {

    fun getEndpoint(): String

    suspend fun sendFile(
        fileInfo: FileInfo
    ): ResultResource<String>

    suspend fun fetchFile(
        url: String,
        targetDirectoryPath: String,
        targetFileName: String? = null,
    ): Flow<LoadingResource<File>>

    open class FileInfo(
        val guid: String,
        val file: File,
        val targetDirectoryName: String,
        val targetFileName: String,
    ) {
        // Reports the file through PathManager.getLocalPath instead of its raw path, so log output
        // shows that form.
        override fun toString(): String {
            return "FileInfo(guid='$guid', " +
                    "file='${PathManager.getLocalPath(file.path)}', " +
                    "targetDirectoryName='$targetDirectoryName', " +
                    "targetFileName='$targetFileName')"
        }
    }

    class SurveyFileInfo(
        val info: AttachmentsToS3SyncProcess.SurveyFileInfoDbEntity,
        file: File,
        targetDirectoryName: String,
        targetFileName: String
    ) : CloudClient.FileInfo(guid = "", file = file, targetDirectoryName = targetDirectoryName, targetFileName = targetFileName)

    class DocumentFileInfo(
        guid: String,
        file: File,
        targetDirectoryName: String,
        targetFileName: String
    ) : FileInfo(guid, file, targetDirectoryName, targetFileName)
}
