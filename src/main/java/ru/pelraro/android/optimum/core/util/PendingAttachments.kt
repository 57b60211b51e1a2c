/*
 * Reads recognition results from fixed text files on external storage, and keeps two values in
 * Options: the id of the document that should receive results and the id of a file to be replaced.
 * getNewPhotosFromTransmissionFile picks the photo paths tagged with a document guid that are not
 * yet among its attachments. getNewPhotosDataFromTransmissionFile turns those paths into a JSON
 * array of their recognition data. registerReceiver must run before isReceiverRegisteredFor can
 * match a document, and unregisterReceiver clears the stored id. replace stores a file id that
 * getReplaceFileId returns once and then removes.
 */
package ru.pelraro.android.optimum.core.util

import android.os.Environment
import java.io.File
import org.json.JSONObject
import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.core.states.SessionManager
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.logic.BaseAttachment
import ru.pelraro.android.optimum.logic.BaseAttachmentsCollection
import ru.pelraro.android.optimum.logic.common.Options
import ru.pelraro.android.optimum.logic.docs.BaseMerchandising
import ru.pelraro.android.optimum.logic.docs.Document
import ru.pelraro.android.optimum.logic.prefs.PathManager

/**
 * Класс помогает работать с вложениями, ожидающими добавления из файлов передачи результатов распознавания
 */
object PendingAttachments {
    private const val TAG = "PendingAttachments"

    private const val RECEIVER_DOCUMENT_ID = "RecognitionReceiverDocumentID"

    private const val REPLACE_FILE_ID = "ReplaceFileID"

    @JvmStatic
    fun getNewPhotosFromTransmissionFile(docGuid: String, attachments: BaseAttachmentsCollection<out BaseAttachment>): List<String> {
        // Empty attachment names are dropped, so only named attachments count as already present,
        // and the set gives a quick lookup for each file line.
        val alreadyExistsPhotos = attachments
            .iterator()
            .asSequence()
            .map { it.name() }
            .filter { it.isNotEmpty() }
            .toSet()
        val file =
            File(Environment.getExternalStorageDirectory().absolutePath + "/OptimumPanorams/transmission/p_tran_result.txt")
        // A missing transmission file is a normal case and yields an empty list rather than an
        // error.
        if (!file.exists()) {
            Logger.debug(TAG, "No transmission file found.")
            return emptyList()
        }
        val newPhotoPaths = mutableListOf<String>()
        try {
            file.forEachLine {
                // Each line is expected as photoPath,documentGuid; extra parts are only logged,
                // while a line with no comma makes parts[1] throw, which ends reading and returns
                // the paths collected before that line.
                val parts = it.split(",")
                if (parts.size > 2) {
                    Logger.warn(TAG, "Transmission file line has more than 2 parts: $it")
                }
                val photoPath = parts[0].trim()
                val transMerchCode = parts[1].trim()
                // Existing attachments are compared against the path converted by
                // PathManager.getLocalPath, but the raw photoPath is what gets returned.
                val photoName = PathManager.getLocalPath(photoPath)
                if (transMerchCode == docGuid && !alreadyExistsPhotos.contains(photoName)) {
                    // The empty-path check only runs once the guid matches, so empty paths for
                    // other documents pass silently.
                    if (photoPath.isEmpty()) {
                        Logger.warn(TAG, "Found empty path in transmission file, skipping.")
                        return@forEachLine
                    }
                    newPhotoPaths.add(photoPath)
                }
            }
        } catch (e: Exception) {
            // Read or parse failures are logged, and whatever paths were gathered up to that point
            // are still returned.
            Logger.error(TAG, "Error reading transmission file: ${e.message}", e)
        }
        return newPhotoPaths
    }

    /**
     * Возвращает в виде json-массива данные из файла передачи для переданных фото
     */
    @JvmStatic
    fun getNewPhotosDataFromTransmissionFile(photos: List<String>): String? {
        val file =
            File(Environment.getExternalStorageDirectory().absolutePath + "/OptimumPanorams/transmission/p_tran_result_data.txt")
        if (!file.exists()) {
            Logger.debug(TAG, "No transmission data file found")
            return null
        }
        // A later line for the same path overwrites an earlier one; a non-blank line lacking a
        // JSON object with a string "path" and an object "data" throws, and with no catch here the
        // exception leaves the method.
        val photoResultMap = HashMap<String, String>()
        file.bufferedReader().useLines {
            it.forEach { line ->
                if (line.isNotBlank()) {
                    val json = JSONObject(line)
                    val photoPath = json.getString("path")
                    val data = json.getJSONObject("data")
                    photoResultMap[photoPath] = data.toString()
                }
            }
        }
        val resultString = StringBuilder("[")
        var isFirst = true
        // Output follows the order of photos, not of the file, and photos without data are
        // skipped: photos [a, b, c] with data only for a and c give [dataA,dataC], and no matches
        // give [].
        photos.forEach { photo ->
            val data = photoResultMap[photo] ?: return@forEach
            if (!isFirst) {
                resultString.append(',')
            }
            resultString.append(data)
            isFirst = false
        }
        return resultString.append(']').toString()
    }

    /**
     * Запоминает id документа для распознавания, чтобы сохранить в него результаты распознавания
     */
    @JvmStatic
    fun registerReceiver(editingManager: SessionManager?) {
        // Each missing link (manager, session, current document) returns without touching the
        // stored id.
        if (editingManager == null) return
        val session = editingManager.session ?: return
        val currentDocument = session.currentDocument ?: return
        // A document whose id is still new is first put through PersistentFacade with the
        // session's documentSessionID, and only then is its id stored.
        if (currentDocument.id.isNew) {
            PersistentFacade.getInstance().put(
                currentDocument,
                session.documentSessionID
            )
        }
        Options.getInstance().set(RECEIVER_DOCUMENT_ID, currentDocument.id.id())
    }

    @JvmStatic
    fun unregisterReceiver() {
        Options.getInstance().remove(RECEIVER_DOCUMENT_ID)
    }

    /**
     * Проверяет, соответствует ли документ тому, id которого сохранён в опции, чтобы ответить, нужно ли сохранять туда результаты
     *
     * @param document для проверки
     * @return true, если для данного документа нужно сохранять результаты распознавания
     */
    @JvmStatic
    fun isReceiverRegisteredFor(document: Document): Boolean {
        // With no stored option no document receives results; otherwise the stored value is
        // compared as an integer.
        val documentIdValue = Options.getInstance().get(RECEIVER_DOCUMENT_ID) ?: return false
        return document.id.id() == documentIdValue.integer
    }

    /**
     * Предзаписывает значение для файла, который должен быть заменён
     */
    @JvmStatic
    fun replace(fileId: Int) {
        Options.getInstance().set(REPLACE_FILE_ID, fileId)
    }

    /**
     * Возвращает id заменяемого файла, если он был записан, и сбрасывает это значение
     */
    @JvmStatic
    fun getReplaceFileId(): Int? {
        // The value is read as text and parsed, so non-numeric text gives null; it is removed in
        // every case, so a second call returns null.
        val value = Options.getInstance().get(REPLACE_FILE_ID)
        val intFileId = value?.text?.toIntOrNull()
        Options.getInstance().remove(REPLACE_FILE_ID)
        return intFileId
    }
}
