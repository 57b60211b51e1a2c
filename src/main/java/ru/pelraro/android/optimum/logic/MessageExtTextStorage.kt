/*
 * Stores a message's extended text as UTF-8 files in a messages directory under the app's files
 * directory, which is created on first access. Saving reuses the file name already recorded or
 * builds one from the master id and message id, and returns the name the caller should keep. Empty
 * text deletes the existing file instead. Loading returns an empty string for a missing name or
 * file. The list-based and bulk deletes log failures rather than throw.
 */
package ru.pelraro.android.optimum.logic

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.nio.charset.StandardCharsets

import ru.pelraro.android.optimum.logic.log.Logger
import ru.pelraro.android.optimum.sync.core.ContextMediator

class MessageExtTextStorage {
    private val TAG: String = "MessageExtTextRepository"

    /**
     * Throws IOException on first use if the directory is absent and cannot be created, so any
     * method touching storage can fail this way.
     */
    private val messageDir: File by lazy {
        File(ContextMediator.getAppContext().filesDir, "messages").apply {
            if (!exists() && !mkdirs()) {
                throw IOException("Failed to create messages directory: $absolutePath")
            }
        }
    }

    @Throws(IOException::class)
    fun loadMessageText(fileName: String?): String {
        if (fileName.isNullOrBlank()) {
            return ""
        }

        val file = getMessageFile(fileName)
        if (!file.exists()) {
            return ""
        }

        // Reads in 4 KB chunks into memory and decodes once at the end, so a multi-byte character
        // split across chunks still decodes correctly.
        val buffer = ByteArrayOutputStream()
        FileInputStream(file).use { input ->
            val data = ByteArray(4096)
            var read: Int
            while (input.read(data).also { read = it } != -1) {
                buffer.write(data, 0, read)
            }
        }
        return buffer.toString(StandardCharsets.UTF_8.name())
    }

    @Throws(IOException::class)
    fun saveMessageExtText(message: Message): String {
        return saveMessageExtText(
            message.messageExtText,
            message.messageExtTextFileName,
            message.masterFID(),
            message.id()
        )
    }

    @Throws(IOException::class)
    fun saveMessageExtText(extText: String?, currentFileName: String?, masterFID: Int, messageId: Int): String {
        // Returning an empty name tells the caller to clear the stored file name.
        if (extText.isNullOrEmpty()) {
            if (currentFileName != null) {
                deleteMessageExtText(currentFileName)
            }
            return ""
        }

        // Example: with no current name, masterFID 12 and messageId 345 give the file 12_345.txt.
        val messageFile = if (!currentFileName.isNullOrBlank()) {
            getMessageFile(currentFileName)
        } else {
            createMessageFile(masterFID, messageId)
        }

        // FileOutputStream truncates, so the file holds only the new text.
        FileOutputStream(messageFile).use { out ->
            OutputStreamWriter(out, StandardCharsets.UTF_8).use { writer ->
                writer.write(extText)
            }
        }

        return messageFile.name
    }

    fun deleteMessageExtText(fileNames: List<String?>) {
        fileNames.filterNotNull().forEach { fileName ->
            runCatching {
                deleteMessageExtText(fileName)
            }.onFailure { error ->
                Logger.warn(TAG, "Failed to delete file: $fileName", error)
            }
        }
    }

    fun deleteFilesNotInList(allowedPaths: List<String?>) {
        // Null and blank names are dropped, and every file in the directory whose name is not in
        // the set is deleted, so an empty list clears the directory. Both successes and failures
        // are logged as warnings.
        val allowed = allowedPaths.filterNot { it.isNullOrBlank() }.toSet()

        messageDir.listFiles()
            ?.filterNot { allowed.contains(it.name) }
            ?.forEach { file ->
                if (!file.delete()) {
                    Logger.warn(TAG, "Failed to delete obsolete file: ${file.name}")
                    return@forEach
                }
                Logger.warn(TAG, "Deleted obsolete file: ${file.name}")
            }
    }

    @Throws(IOException::class)
    fun deleteMessageExtText(fileName: String?) {
        if (fileName.isNullOrBlank()) return

        val file = getMessageFile(fileName)
        if (file.exists() && !file.delete()) {
            Logger.warn(TAG, "Failed to delete message file: ${file.name}")
        }
    }

    private fun createMessageFile(message: Message): File =
        createMessageFile(message.masterFID(), message.id())

    private fun createMessageFile(masterFID: Int, messageId: Int): File {
        return File(messageDir, "${masterFID}_${messageId}.txt")
    }

    /**
     * Throws IllegalStateException when the name resolves to a directory; calls through the list
     * overload have this caught and logged.
     */
    private fun getMessageFile(fileName: String): File {
        val file = File(messageDir, fileName)
        if (file.isDirectory) {
            throw IllegalStateException("Message file is a directory: ${file.absolutePath}")
        }
        return file
    }

    fun deleteAllExtTexts() {
        // Reading messageDir runs the lazy initializer first, which creates the directory if it is
        // missing.
        if (!messageDir.exists() || !messageDir.isDirectory) return

        val files = messageDir.listFiles() ?: return
        for (file in files) {
            runCatching {
                if (!file.delete()) {
                    Logger.warn(TAG, "Failed to delete file: ${file.name}")
                }
            }.onFailure { e ->
                Logger.warn(TAG, "Failed to delete file: ${file.name}", e)
            }
        }
    }
}
