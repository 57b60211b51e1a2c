/*
 * Keeps a file holding the latest survey view data so that a survey cut off by an unexpected
 * finish can be reopened. onSurveyAction writes the data, and onEndSurvey and clear delete the
 * file. onResume reopens SurveyViewActivity when READ_EXTERNAL_STORAGE is granted, the file has
 * non-blank text and an auto-save result id exists, setting the restoring flag first. The next
 * onSurveyAction consumes that flag instead of writing, and getRestoreData returns the saved text.
 */
package ru.pelraro.android.optimum.core.states

import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.jvm.JvmStatic

import ru.pelraro.android.optimum.baseui.activity.BaseActivity
import ru.pelraro.android.optimum.core.SurveyViewActivity
import ru.pelraro.android.optimum.core.fragments.runner.PermissionRequestRunner
import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.logic.log.LoggerSource
import ru.pelraro.android.optimum.logic.prefs.PathManager
import ru.pelraro.android.optimum.logic.survey.Surveys

object SurveyViewRestore {

	private const val FILE_NAME = ".survey_view"

	/**
	 * Set to true when SurveyViewRestore.onResume reopens the survey activity. The next
	 * onSurveyAction call resets it and skips saving the survey view data.
	 */
	private val isRestoringSurveyView = AtomicBoolean(false)

	/**
	 * Returns true only when data was written. getAndSet clears the flag in the same step, so only
	 * the first action after a restore is skipped.
	 */
	fun onSurveyAction(data: String?): Boolean {
		if (data == null) {
			return false
		}

		if (isRestoringSurveyView.getAndSet(false)) {
			return false
		}

		set(FILE_NAME, true, data)
		return true
	}

	fun onEndSurvey(): Boolean {
		set(FILE_NAME, false)
		return true
	}

	fun isRestoring(): Boolean {
		return isRestoringSurveyView.get()
	}

	fun getRestoreData(): String? {
		val fileViews = getFileIfExists(FILE_NAME)
		return fileViews?.readText()
	}

	/**
	 * A true value creates the file if needed and overwrites it with data; a null data leaves any
	 * existing text in place. A false value deletes the file.
	 */
	private fun set(fileName: String, value: Boolean, data: String? = null) {
		val file = File(PathManager.getOptimumPath(""), fileName)
		if (value) {
			file.createNewFile()
			if (data != null) {
				file.writeText(data)
			}
		} else {
			file.delete()
		}
	}

	/**
	 * An empty or whitespace-only file counts as nothing to restore.
	 */
	private val isRestore: Boolean
		get() {
			val fileViews = getFileIfExists(FILE_NAME) ?: return false
			return fileViews.readText().isNotBlank()
		}

	private fun getFileIfExists(fileName: String): File? {
		val file = File(PathManager.getOptimumPath(""), fileName)
		return file.takeIf { it.exists() }
	}

	@JvmStatic
	fun onResume(activity: BaseActivity) {
        if (!PermissionRequestRunner.arePermissionsGranted(
				activity,
				android.Manifest.permission.READ_EXTERNAL_STORAGE
			)
		) {
			return
		}

		if (!isRestore) {
			return
		}
        // Without an auto-saved result id nothing is reopened and the flag stays unset.
        val autoSaveResultId = Surveys.getAutoSaveResultId() ?: return
		Logger.info(
			this::class.java.simpleName, "Restore survey " + autoSaveResultId +
				" after unexpected finish (" +
				LoggerSource.getSource(4) + ")"
		)
		// Set before starting the activity so the reopened survey's first onSurveyAction finds it.
		isRestoringSurveyView.set(true)
		// Reopen the survey
		activity.startActivity(
			SurveyViewActivity.getOpenIntent(
				activity,
				autoSaveResultId
			)
		)
	}

	@JvmStatic
	fun clear() {
		// Also resets the flag, so a pending restore no longer suppresses the next save.
		isRestoringSurveyView.set(false)
		File(PathManager.getOptimumPath(""), FILE_NAME).delete()
	}

	@JvmStatic
	fun getFiles(): MutableList<File> {
		return listOf(FILE_NAME)
			.mapNotNull(::getFileIfExists)
			.toMutableList()
	}
}
