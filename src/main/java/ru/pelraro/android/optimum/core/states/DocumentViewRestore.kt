/*
 * Tracks an open document and an open product-photo step through marker files in the "restore"
 * directory, so the next onResume can reopen the document after an unexpected finish. The start
 * callbacks write a marker holding the agent id or the photo data, and the end callbacks delete
 * it. onResume restores only when storage permission is granted, the intent is not read-only, the
 * marker matches the current agent, an autosaved document exists and CrashLoopGuard allows it. Two
 * AtomicBoolean flags mark a restore in progress, so the callbacks fired by the restored screens
 * keep the existing markers.
 */
package ru.pelraro.android.optimum.core.states

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

import ru.pelraro.android.optimum.baseui.activity.BaseActivity
import ru.pelraro.android.optimum.baseui.dialog.DialogsFragment
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.fragments.runner.DocumentRunner
import ru.pelraro.android.optimum.core.fragments.runner.PermissionRequestRunner
import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.logic.AutoSaveManager
import ru.pelraro.android.optimum.logic.Persons
import ru.pelraro.android.optimum.logic.log.LoggerSource
import ru.pelraro.android.optimum.logic.prefs.PathManager

/**
 * Поведение для начавшегося документа:
 * - записать файл при начале обработки документа, удалить файл при окончании документа
 * - проверить в onResume, что контекст обработки не завершён, если не читаемый документ и если есть файл и он не пуст и
 * (если для этого агента есть автосохранение)
 * - восстановить документ
 *
 */
object DocumentViewRestore {
    //Если обрабатывается документ, то записывается файл, а когда документ завершён/прервался, файл удаляется
    private const val FILE_NAME = ".document_view_agent"

    /**
     * Holds the string passed to onProductPhotos, which getRestoreProductPhotosData returns.
     */
    private const val PRODUCT_PHOTOS_FILE = ".document_view_product_photos"

    private const val TAG ="DocumentViewRestore"

    //Идёт восстановление документа
    private val restoringDocumentView = AtomicBoolean(false)

    //Идёт восстановление фото продуктов
    private val restoringProductPhotos = AtomicBoolean(false)

    /**
     * Записать файл начала документа с id текущего агента
     */
    @JvmStatic
    fun onStartDocument(): Boolean {
        // getAndSet(false) uses the flag once: the first start after markRestore keeps the
        // existing marker and returns false, and later starts write it again.
        if (restoringDocumentView.getAndSet(false)) return false
        setFileState(FILE_NAME, true, Persons.getAgentId().toString())
        return true
    }

    @JvmStatic
    fun onEndDocument(): Boolean {
        // This only reads the flag, so during a restore no end deletes the marker until
        // onStartDocument clears the flag.
        if (restoringDocumentView.get()) return false
        setFileState(FILE_NAME, false)
        return true
    }

    @JvmStatic
    fun onProductPhotos(data: String) {
        // Same one-time skip as onStartDocument; onProductPhotosEnd has no such guard.
        if (restoringProductPhotos.getAndSet(false)) return
        setFileState(PRODUCT_PHOTOS_FILE, true, data)
    }

    @JvmStatic
    fun onProductPhotosEnd() {
        setFileState(PRODUCT_PHOTOS_FILE, false)
    }

    @JvmStatic
    fun isRestoreProductPhotos() = getFileIfExists(PRODUCT_PHOTOS_FILE) != null

    @JvmStatic
    fun isRestoringProductPhotos() = restoringProductPhotos.get()

    @JvmStatic
    fun markProductPhotosRestore() {
        Logger.info(TAG, "Restoring ProductPhotos")
        restoringProductPhotos.set(true)
    }

    @JvmStatic
    fun getRestoreProductPhotosData() = getFileIfExists(PRODUCT_PHOTOS_FILE)?.readText()

    /**
     * runCatching absorbs IO errors and callers ignore the Result. createNewFile leaves an
     * existing file as it is, but writeText overwrites it. With null data the file stays empty,
     * which getFileIfExists treats as absent.
     */
    private fun setFileState(
        fileName: String,
        need: Boolean,
        data: String? = null
    ) = runCatching {
        val f = getFile(fileName)
        if (need) {
            f.createNewFile()
            data?.let { f.writeText(data) }
            Logger.info(TAG, "$fileName created with data: $data")
        } else {
            f.delete()
            Logger.info(TAG, "$fileName deleted")
        }
    }

    private fun isRestore(context: Context): Boolean {
        // All checks must pass. A whitespace-only file passes the length check but is rejected
        // below. The text must equal the agent id exactly, so "42\n" does not match "42".
        val file = getFileIfExists(FILE_NAME) ?: return false
        val fileText = file.readText()
        if (fileText.isNullOrBlank()) return false //Если пустой файл, то ничего не восстанавливать
        if (!fileText.contentEquals(Persons.getAgentId().toString())) return false
        return AutoSaveManager.init(context).hasAutoSaveDocument()
    }

    private fun getFileIfExists(fileName: String): File? {
        val file = getFile(fileName)
        return file.takeIf { file.exists() && (file.length() > 0) }
    }

    private fun getFile(filename: String): File {
        // Both markers live in the "restore" subdirectory under the PathManager path.
        return File(PathManager.getOptimumPath(DIRECTORY), filename)
    }

    private const val DIRECTORY = "restore"

    @JvmStatic
    fun onResume(activity: BaseActivity, dialogCode: Int) {
        // Checked before the marker files are read.
        val permissionGranted = PermissionRequestRunner.arePermissionsGranted(activity, "android.permission.READ_EXTERNAL_STORAGE")
        if (!permissionGranted) {
            Logger.info(TAG, "No READ_EXTERNAL_STORAGE permission!")
            return
        }
        // The flag sits inside the nested "KEY_BUNDLE" bundle; a missing intent, extras or bundle
        // counts as not read-only.
        val intentWithReadonly = activity.intent?.extras?.getBundle("KEY_BUNDLE")?.getBoolean("key_readonly", false) ?: false

        if (intentWithReadonly) {
            Logger.info(TAG, "No restoring documents because intent has KEY_READONLY (${LoggerSource.getSource(4)})")
            return
        }
        if (!isRestore(activity)) {
            return
        }
        if (CrashLoopGuard.canRestoreSafe(activity)) {
            Logger.info(TAG, "Restore documents after unexpected finish (${LoggerSource.getSource(4)})")
            // Set before DocumentRunner.restore, so the restored screen's onStartDocument keeps
            // the marker and its onEndDocument does not delete it.
            markRestore()
            DocumentRunner.restore(activity)
        } else {
            Logger.info(TAG, "${CrashLoopGuard.REASON}. Restoring will be terminated")
            // The markers are deleted before the dialog appears; its result comes back through
            // onCrashLoopDialogButton with the same dialogCode.
            clear()
            DialogsFragment.twoButtonDialog(activity as AppCompatActivity, dialogCode, bundleOf(
                "message_resid" to R.string.crash_loop_detected,
                "button_positive_resid" to R.string.dlg_auto_save_restore)
            )
        }
    }

    /**
     * Разметить, что сейчас будет восстановление документа.
     */
    @JvmStatic
    fun markRestore() {
        restoringDocumentView.set(true)
    }

    /**
     * Удаление файлов восстановления
     */
    @JvmStatic
    fun clear() {
        Logger.info(TAG, "Clear")
        // Deletes both markers even if they are empty; delete results are ignored.
        listOf(FILE_NAME, PRODUCT_PHOTOS_FILE).forEach { getFile(it).delete() }

    }

    /**
     * Returns only markers that exist and are non-empty.
     */
    @JvmStatic
    fun getFiles() = listOf(FILE_NAME, PRODUCT_PHOTOS_FILE).mapNotNull { getFileIfExists(it) }

    @JvmStatic
    fun onCrashLoopDialogButton(activity: BaseActivity, resultCode: Int) {
        // Only the positive button resets CrashLoopGuard and restarts the restore; any other
        // result leaves the markers deleted.
        if (resultCode != DialogInterface.BUTTON_POSITIVE) return
        CrashLoopGuard.clear(activity)
        DocumentRunner.restore(activity)
    }

}
