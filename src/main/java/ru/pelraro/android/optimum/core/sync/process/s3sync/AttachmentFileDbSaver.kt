package ru.pelraro.android.optimum.core.sync.process.s3sync

/**
 * Implementations store the path for one attachment row identified by its GUID, and are called
 * from coroutines.
 */
interface AttachmentFileDbSaver {

    /**
     * Store full path of attachment file to optimum database.
     */
    suspend fun saveFilePath(attachmentGuid: String, fullPathToFile: String)

}
