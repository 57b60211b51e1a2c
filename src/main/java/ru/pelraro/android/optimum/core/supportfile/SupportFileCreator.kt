/*
 * Builds a zip archive for technical support and returns it, or null when permissions are missing,
 * zipping fails or anything throws. internalCreateFile passes one growing list of files through a
 * chain of helpers: generated files (Skynet log, device info, preferences copy, logcat dump),
 * copies of the databases, and existing files from the crash, dump, camera, Skynet photo and
 * view-restore areas. A second set, filled alongside it, marks which of those files must survive.
 * After a successful zip, every collected file outside that set is deleted, so the order is always
 * collect, then zip, then clean up.
 */
package ru.pelraro.android.optimum.core.supportfile

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment

import com.syrodex.optimum.skynet.retail.OSERecognition

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.Writer
import java.util.Date

import ru.pelraro.android.optimum.common.VersionInfo
import ru.pelraro.android.optimum.common.Compress
import ru.pelraro.android.optimum.common.util.DateUtils
import ru.pelraro.android.optimum.common.util.FileUtils
import ru.pelraro.android.optimum.common.util.ToString
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.app.ProblemDetector
import ru.pelraro.android.optimum.core.fragments.runner.PermissionRequestRunner
import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.core.prefs.CameraSize
import ru.pelraro.android.optimum.core.prefs.CameraUtils
import ru.pelraro.android.optimum.core.states.DocumentViewRestore
import ru.pelraro.android.optimum.core.states.Services
import ru.pelraro.android.optimum.core.states.SurveyViewRestore
import ru.pelraro.android.optimum.database.persistent.DbOperation
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.logic.Persons
import ru.pelraro.android.optimum.logic.persistent.mappers.SkynetProcessPhotosMapper
import ru.pelraro.android.optimum.logic.prefs.DatabaseController
import ru.pelraro.android.optimum.logic.prefs.PathManager
import ru.pelraro.android.optimum.logic.util.DebugHelper
import ru.pelraro.android.optimum.logic.common.Attributes

object SupportFileCreator {
    private const val TAG = "SupportFileCreator"

    /**
     * Locks on the object because the temporary files use fixed names in the external storage root
     * (support_log.log, skynet.log, the database copies). Two overlapping runs could overwrite or
     * delete each other's inputs. Any Throwable from the whole pipeline is logged and turned into
     * a null result.
     */
    @Synchronized
    fun createFile(context: Context, supportFileRootPath: String?, zipSkynetDb: Boolean = false): File? {
        return try {
            // A null root falls back to the external storage directory; otherwise the same
            // generated name is placed under the given root.
            val filePath = if (supportFileRootPath == null) getDefaultFilePath(context) else {
                val supportFilePath = generateSupportFilename(context)
                "$supportFileRootPath/$supportFilePath"
            }
            internalCreateFile(context, filePath, zipSkynetDb)
        } catch (t: Throwable) {
            Logger.error(TAG, "on createFile", t)
            null
        }

    }

    private fun getDefaultFilePath(context: Context): String {
        return "${PathManager.getExternalStorageDirectory()}/${generateSupportFilename(context)}"
    }

    private fun generateSupportFilename(context: Context): String {
        val hasSvLicence = Services.getTabsManager().isSupervisorLicensePresent
        val username: String = Persons.getAgent()?.id()?.toString() ?: ""
        return "${username}_${ToString.getFileDateTime(DateUtils.now())}${if (hasSvLicence) "_sv" else ""}_support${ProblemDetector.getWorkaroundSuffix(context)}.zip"
    }

    private fun internalCreateFile(context: Context, supportFilePath: String, zipSkynetDb: Boolean): File? {
        val result = File(supportFilePath)

        // Checked before anything is written, so a denied permission returns null without leaving
        // temporary files behind.
        if (!PermissionRequestRunner.arePermissionsGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Logger.warn(TAG, "Read and write external storage permissions are denied")
            return null
        }

        val externalStorageDirPath = PathManager.getExternalStorageDirectory()
        val collectingFiles = mutableListOf<File>()

        // Добавляем Skynet.log (если нужно), файл с информацией и файл с настройками
        potentiallyLogEmitCollecting(context, externalStorageDirPath, collectingFiles)
        // Список файлов из context.filesDir
        context.filesDir.listFiles()?.filter {
                    isSupportPackageFile(it)
                }?.let {
                    collectingFiles += it
                }

        // Crash and dump entries are added unfiltered and are not in the keep set, so they are
        // deleted once the archive is written.
        File(PathManager.getCrashPath(context)).listFiles()?.let {
            collectingFiles += it
        }

        File(PathManager.getDumpPath()).listFiles()?.let {
            collectingFiles += it
        }

        addDatabaseFiles(context, externalStorageDirPath, collectingFiles)
        // Even when requested, the copy happens only in debug builds; see
        // copySkynetDatabaseIfNeeded.
        if (zipSkynetDb) {
            copySkynetDatabaseIfNeeded(context, externalStorageDirPath, collectingFiles)
        }

        addLogcatFile(externalStorageDirPath, collectingFiles)

        // Files that go into the archive but must not be removed by removeTemporaryFiles
        // afterwards.
        val filesForIgnoreDelete = mutableSetOf<File>()

        addCameraLogFiles(filesForIgnoreDelete, collectingFiles)
        addCameraTransmissionFiles(collectingFiles)
        addUnprocessedSkynetPhotos(filesForIgnoreDelete, collectingFiles)
        addDocumentRestoreFiles(filesForIgnoreDelete, collectingFiles)

        // Архивируем весь список файлов
        val success = Compress.zip(collectingFiles, result.absolutePath)
        // Clean-up and the media scan run only after a successful zip. On failure, the copies and
        // generated files stay on disk and null is returned. The scan registers the new archive
        // with the media store.
        if (success) {
            ProblemDetector.clear(context)
            removeTemporaryFiles(collectingFiles, filesForIgnoreDelete)
            MediaScannerConnection.scanFile(context, arrayOf(result.toString()), null, null)
        } else {
            Logger.warn(TAG, "Failed to package files into the archive. Creating support file canceled.")
            return null
        }

        return result
    }

    /**
     * Order here is Skynet log, device info file, then preferences copy; each helper adds its file
     * only when it was produced.
     */
    private fun potentiallyLogEmitCollecting(context: Context, rootPath: String, collectingFiles: MutableList<File>) {
        // Создаём лог работы SkyNet, если это включено атрибутом агента
        addSkynetLogIfNeeded(context, rootPath, collectingFiles)

        // Создаём файл с информацией об ОПТимуме
        addCommonInfoFile(context, rootPath, collectingFiles)

        // Создаём файл с настройками приложения
        addPreferencesFile(context, collectingFiles)
    }

    /**
     * Each pair is support file name to live database path. A failed copy is skipped silently, so
     * the archive may hold fewer than three databases.
     */
    private fun addDatabaseFiles(context: Context, rootPath: String, collectingFiles: MutableList<File>) {
        val dbFileNames = listOf(
                context.getString(R.string.pref_support_dbfilename) to PathManager.getDatabasePath(context),
                context.getString(R.string.pref_support_gps_dbfilename) to PathManager.getGpsDatabasePath(context),
                context.getString(R.string.pref_support_sync_dbfilename) to PathManager.getSyncDatabasePath(context)
        )

        dbFileNames.forEach { (supportName, path) ->
            val dbFile = File(rootPath, supportName)
            if (FileUtils.copyFile(path, dbFile.absolutePath)) {
                collectingFiles += dbFile
            }
        }
    }

    /**
     * The dump is written to the storage root and deleted again after a successful zip.
     */
    private fun addLogcatFile(rootPath: String, collectingFiles: MutableList<File>) {
        val logCatFile = File(rootPath, "support_log.log")
        if (FileUtils.extractLogCat(logCatFile)) {
            collectingFiles += logCatFile
        }
    }

    private fun copySkynetDatabaseIfNeeded(context: Context, rootPath: String, collectingFiles: MutableList<File>) {
        // Returns without doing anything outside debug builds. The database named "ose-db" is
        // copied as support_skynet.db3, and copy errors are only logged.
        if (!DebugHelper.isDebug()) return

        try {
            val skynetDbFile = File(rootPath, "support_skynet.db3")
            val oseDbPath = context.getDatabasePath("ose-db").path
            if (FileUtils.copyFile(oseDbPath, skynetDbFile.absolutePath)) {
                collectingFiles += skynetDbFile
            }
        } catch (e: Exception) {
            Logger.error(TAG, "Cannot save Skynet database: ${e.message}")
        }
    }

    private fun addCameraLogFiles(ignoreDelete: MutableSet<File>, collectingFiles: MutableList<File>) {
        // All .log files in the camera log folder are archived, but only those modified within the
        // last 30 days are kept. Example: a log last changed 45 days ago is zipped and then
        // deleted; one from 10 days ago is zipped and left in place.
        val logDirectory = File("${Environment.getExternalStorageDirectory().absolutePath}/OptimumPanorams/logs/")
        if (logDirectory.exists()) {
            val logFiles = logDirectory.listFiles()
            val startDate = DateUtils.addDays(DateUtils.nowDate(), -30)!!.time
            logFiles?.forEach {
                val ext = it.name
                if (ext.endsWith(".log")) {
                    collectingFiles += it
                    if (it.lastModified() >= startDate) {
                        ignoreDelete += it
                    }
                }
            }
        }
    }

    /**
     * Only the transmission result files that exist are added. They are not in the keep set, so
     * they are removed after a successful zip.
     */
    private fun addCameraTransmissionFiles(collectingFiles: MutableList<File>) {
        listOf(
                "/OptimumPanorams/transmission/p_tran_result.txt",
                "/OptimumPanorams/transmission/p_tran_result_data.txt"
        ).map {
            File(Environment.getExternalStorageDirectory().absolutePath + it)
        }.filter {
            it.exists()
        }.forEach {
            collectingFiles += it
        }
    }

    private fun addUnprocessedSkynetPhotos(ignoreDelete: MutableSet<File>, collectingFiles: MutableList<File>) {
        // Takes up to the 10 most recent photo paths from the table without checking that the
        // files exist. They are added to both collections, so the photos are archived but never
        // deleted.
        val photosForDelete = SkynetProcessPhotosMapper.getLastPhotos(10)
                .map {
                    File(it)
                }

        photosForDelete.forEach {
            collectingFiles += it
            ignoreDelete += it
        }

        // The table is emptied here, during collection, before the archive is built, whatever the
        // zip result.
        SkynetProcessPhotosMapper.clearTable()
    }

    /**
     * Only IOException is caught. An exception from getSQLiteVersion or the package manager
     * propagates to createFile, where the whole call returns null. Lines are CRLF-terminated.
     */
    private fun addCommonInfoFile(context: Context, rootPath: String, collectingFiles: MutableList<File>) {
        val infoFile = File(rootPath, context.getString(R.string.pref_support_info_filename))

        try {
            val version = VersionInfo.parseFromContext(context)

            FileWriter(infoFile).use {
                it.write("Version: $version \r\n")
                it.write("Camera version: ${getCameraVersion(context)} \r\n")

                val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                it.write("Manufacturer: ${Build.MANUFACTURER} \r\n")
                it.write("Brand: ${Build.BRAND} \r\n")
                it.write("Device name: ${Build.MODEL} \r\n")
                it.write("Memory: ${am.memoryClass} Mb \r\n")
                it.write("Android version: ${Build.VERSION.RELEASE} \r\n")
                it.write("ROM: ${Build.FINGERPRINT} \r\n")
                it.write("SQLite version: ${getSQLiteVersion()} \r\n")
            }

            collectingFiles += infoFile
        } catch (e: IOException) {
            Logger.error(TAG, "OptimumInfoFileGeneration failed", e)
        }
    }

    /**
     * Falls back to "no camera" both when the camera package is not installed and when it reports
     * no version name.
     */
    private fun getCameraVersion(context: Context): String {
        return try {
            val camera = context.packageManager.getPackageInfo("ru.pelraro.android.panoramcamera", 0)
            camera?.versionName ?: "no camera"
        } catch (e: PackageManager.NameNotFoundException) {
            "no camera"
        }
    }

    /**
     * Asks the SQLite engine itself for its version via sqlite_version(), and gives "N/A" when the
     * query yields null.
     */
    private fun getSQLiteVersion(): String {
        return PersistentFacade.getInstance().getSingle(String::class.java, DbOperation("SELECT sqlite_version()")) ?: "N/A"
    }

    /**
     * Copies the default shared preferences XML next to itself as
     * "<package>_preferences_support.xml", then appends extra string elements to that copy. The
     * file enters the archive only if the copy succeeded.
     */
    private fun addPreferencesFile(context: Context, collectingFiles: MutableList<File>) {
        var settingsWriter: BufferedWriter? = null
        try {
            val sharedPreferencesPackageName = context.packageName + "_preferences"
            val folder = PathManager.getSettingsPath(context)
            val sharedPreferencesFilePath = "$folder/$sharedPreferencesPackageName.xml"
            val savedPreferencesFile = File(folder, "${sharedPreferencesPackageName}_support.xml")

            if (FileUtils.copyFile(sharedPreferencesFilePath, savedPreferencesFile.absolutePath)) {
                collectingFiles += savedPreferencesFile
            }

            // Append mode keeps the copied XML and adds the extra entries after it.
            settingsWriter = BufferedWriter(FileWriter(savedPreferencesFile, true))
            val preferences = context.getSharedPreferences(sharedPreferencesPackageName, Context.MODE_PRIVATE)
            val dbCount = preferences.getInt(context.getString(R.string.pref_key_database_count), 1)

            // The range is 1 to dbCount inclusive. Example: dbCount 3 writes an empty
            // protected-mode entry for the suffixes of databases 1, 2 and 3, while the default of
            // 1 writes one entry.
            for (i in 1 until dbCount + 1) {
                val suffix = DatabaseController.getDatabaseSuffix(i)
                settingsWriter.append("<string name=\"${context.getString(R.string.pref_protected_mode_code) + suffix}\"></string>")
            }

            addSupportedPictureSizes(context, preferences, settingsWriter)

            settingsWriter.flush()
        } catch (e: Exception) {
            Logger.error(TAG, "Creating preferences file for technical support failed", e)
        } finally {
            // The writer is closed even when writing fails, and failures are only logged.
            settingsWriter?.close()
        }
    }

    private fun addSupportedPictureSizes(context: Context, preferences: SharedPreferences, settingsWriter: Writer) {
        val sizes = CameraUtils.getSupportedPictureSizesNullableList(context)
        settingsWriter.append("<string name=\"supported_picture_sizes\">${sizes.toStringRepresentation()}</string>\n")

        // The stored value is used as an index into the size list. The default "-1", a non-numeric
        // value or an out-of-range index all end in "nothing selected". Example: "2" with sizes
        // 640x480, 1280x720, 1920x1080 gives "1920x1080".
        val selectedSize = preferences.getString(context.getString(R.string.pref_photo_size_key), "-1")?.toIntOrNull()
        val currentSize = sizes?.getOrNull(selectedSize ?: -1)
        val stringSelectedSize = currentSize?.run { "${width}x$height" } ?: "nothing selected"
        settingsWriter.append("<string name=\"selected_picture_size\">$stringSelectedSize</string>\n")
    }

    /**
     * A null list means no camera was found, an empty list means no sizes were detected, and
     * otherwise it gives for example "640x480, 1280x720".
     */
    private fun List<CameraSize>?.toStringRepresentation(): String = this?.let {
        when {
            isEmpty() -> "picture sizes are not detected"
            else -> joinToString(", ") { "${it.width}x${it.height}" }
        }
    } ?: "camera not found"

    private fun addSkynetLogIfNeeded(context: Context, rootPath: String, collectingFiles: MutableList<File>) {
        // Applies only when the agent's recognition provider attribute equals 2.
        if (Persons.getAgentAttributeInteger(Attributes.ID.ATTR_RECOGNITION_PROVIDER) == 2) {
            val logFile = File(rootPath, "skynet.log")
            val today = DateUtils.nowDate()
            // An existing log from today is reused; otherwise a placeholder is written first, so
            // that if saveLogTo throws, the archive still holds a file carrying the error text.
            if (!logFile.exists() || !isFileFromToday(logFile, today)) {
                createInitialSkynetLog(logFile)

                try {
                    OSERecognition.setApplicationContext(context.applicationContext)
                    OSERecognition.saveLogTo(logFile)
                } catch (e: Exception) {
                    Logger.error(TAG, "Error creating Skynet.log", e)
                }
            }
            // Added whether or not regeneration succeeded, and deleted after a successful zip
            // because it is not in the keep set.
            collectingFiles.add(logFile)
        }
    }

    private fun removeTemporaryFiles(collectingFiles: List<File>, ignoreDelete: Set<File>) {
        collectingFiles
                .filter {
                    // Everything collected is deleted except kept files and names containing
                    // ".log.html". Results of delete are ignored.
                    it !in ignoreDelete && !it.name.contains(".log.html")
                }
                .forEach {
                    it.delete()
                }
    }

    private fun isSupportPackageFile(file: File): Boolean {
        // Directories are excluded; ".log.html" files match the ".html" suffix here and are the
        // ones spared from deletion later.
        return file.isFile && listOf(".html", ".crash", ".log", ".xml").any { file.name.endsWith(it) }
    }

    private fun isFileFromToday(file: File, today: Date): Boolean {
        // lastModified is 0 for a missing file, so such a file never counts as today's.
        val modifiedDate = Date(file.lastModified())
        return DateUtils.isSameDay(today.time, modifiedDate.time)
    }

    private fun createInitialSkynetLog(file: File) {
        try {
            if (!file.exists()) {
                file.createNewFile()
            }

            // Overwrites any previous content with an error marker and timestamp; a successful
            // saveLogTo then replaces it.
            file.writeText("Error creating Skynet.log, date - ${DateUtils.now()}")
        } catch (e: IOException) {
            Logger.error(TAG, "Error creating initial Skynet.log file", e)
        }
    }

    private fun addDocumentRestoreFiles(ignoreDelete: MutableSet<File>, collectingFiles: MutableList<File>) {
        // Restore files for document and survey views are archived and always kept.
        val files = DocumentViewRestore.getFiles() + SurveyViewRestore.getFiles()
        ignoreDelete += files
        collectingFiles += files
    }
}
