package ru.pelraro.android.optimum.logic.recognition

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import ru.pelraro.android.optimum.logic.docs.BaseMerchandising
import ru.pelraro.android.optimum.logic.log.Logger
import ru.pelraro.android.optimum.logic.prefs.PathManager

/**
 * Обеспечивает хранение временных фото до их отправки по сети для распознавания
 */
object PhotosHostingDirectory {

    private const val TEMP_FOLDER = ".temp_to_send"
    private const val SEND_FOLDER = ".to_send"
    private val TAG = PhotosHostingDirectory::class.java.simpleName

    /**
     * SimpleDateFormat is not thread-safe; this shared instance is used only from moveToSend,
     * giving day folders like 2024_03_05.
     */
    private val dateFormat: SimpleDateFormat =
        SimpleDateFormat("yyyy_MM_dd", Locale.ROOT)

    /**
     * Копирует фотографию во временное хранилище при сохранении документа с фото
     */
    fun copyToTemp(path: String) {
        val sourceFile = File(path)
        if (!sourceFile.exists()) {
            Logger.info(
                TAG,
                "try copyToTemp - source file not exist;" +
                        " ${sourceFile.path} , ${sourceFile.name}"
            )
            return
        }

        val tempDirectory = PathManager.getOptimumPath(TEMP_FOLDER)
        val targetFile = File(tempDirectory, sourceFile.name)

        // A non-empty copy already in temp is kept as is, so repeated saves of the same photo copy
        // it only once.
        if (targetFile.exists() && targetFile.length() != 0L) {
            Logger.info(
                TAG,
                "try copyToTemp - target file already exist; " +
                        "${targetFile.path} , ${targetFile.name}"
            )
            return
        }

        // по какой-то причине файл первоначально лежит в списке отправки, но имеет нулевой размер.
        // Предположительно, в процессе его копирования в список фото и дальнейшей перегенерации возникла внштатная ситуация.
        // файл для дальнейшей обработки не пригоден, данных в нем нет.
        if (targetFile.length() == 0L)
            targetFile.delete()

        // Throws if the copy fails, since copyTo does not overwrite by default.
        sourceFile.copyTo(targetFile)
    }

    /**
     * Удаляет временное хранилище фото для распознавания
     */
    @JvmStatic
    fun clearTemp() {
        val startMillis = System.currentTimeMillis()
        File(PathManager.getOptimumPath(TEMP_FOLDER)).deleteRecursively()
        Logger.info(
            TAG,
            "Temp directory was cleared (${System.currentTimeMillis() - startMillis} ms)"
        )
    }

    /**
     * Сохранение документа перемещает фотографии из временного хранилища в хранилище для отправки
     */
    @JvmStatic
    fun moveToSend(merch: BaseMerchandising<*>) {
        val startMillis = System.currentTimeMillis()
        val attachments = merch.attachments
        // Keyed by bare file name because temp files are stored without their original directory;
        // attachments sharing a name collapse to the last one.
        val onlyFileNames = attachments.associateBy { it.fileName.substringAfterLast("/") }

        val tempDir = File(PathManager.getOptimumPath(TEMP_FOLDER))
        val targetDirPart = getSendDirectory()
        // Photos are grouped into one subfolder per current day under the send directory.
        val targetDir = File(targetDirPart.toString() + "/" + dateFormat.format(Date()))
        targetDir.mkdirs()

        var counter = 0
        // Temp files with no matching attachment stay in temp until clearTemp removes them.
        tempDir.listFiles()?.forEach { file ->
            val detailed = onlyFileNames[file.name]
            if (detailed != null) {
                // Name encodes document ID parts plus item, attribute and guid, so the receiver
                // can map the photo back without other metadata.
                val newFileName =
                    "${merch.id.ownerDistId()}_${merch.id.agentId()}_${merch.id.id()}" +
                            "_${detailed.itemID}_${detailed.attrID}_${detailed.guid}" +
                            ".jpg"
                val target = File(targetDir, newFileName)
                // The result of renameTo is ignored, so counter also includes files that failed to
                // move.
                file.renameTo(target)
                counter++
            }
        }

        Logger.info(
            TAG,
            "$counter photos was moved to send directory (${System.currentTimeMillis() - startMillis} ms)"
        )
    }

    fun getSendDirectory(): File = File(PathManager.getOptimumPath(SEND_FOLDER))
}
