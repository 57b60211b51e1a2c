/*
 * Walks every session of the SessionManager in index order, validating and saving each one without
 * dialogs, then reports the outcome through ViewActions. startOrResumeSaving sets up the position
 * and clears collected errors, processNextSession advances through the sessions until
 * sessionsCount is reached, and handleValidationResults decides what happens next. It shows the
 * first mandatory error, or else the first optional one unless those are ignored, or else asks for
 * the final save. Errors are kept by session index, so skipError can drop the one for the current
 * document and continue. A non-empty accept message pauses the walk, and the caller must call
 * startOrResumeSaving again to go on.
 */
package ru.pelraro.android.optimum.core.fragments.saver

import android.content.Context
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.states.SessionChecker
import ru.pelraro.android.optimum.core.states.SessionManager
import ru.pelraro.android.optimum.core.util.Toaster
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException

/**
 * Каждая сессия перед сохранением вызывает sessionValidator.saveSessionSilently,
 * при этом не пытаясь показать диалоги валидации и ошибок,
 * а заполняя соответственно mandatoryStepsErrors, optionalStepsErrors переменные.
 *
 * Это нужно для валидации всех активитей, если есть ошибка,
 * то показывается диалог этой активити
 */
class AllSessionsSaver(
    private val context: Context,
    private val editingManager: SessionManager,
    private val viewActions: ViewActions
) {
    /**
     * Index of the next session to process, and also the key under which that session's error is
     * stored.
     */
    private var currentPosition = 0

    /**
     * Lets a resume keep the current position and the errors already collected instead of
     * restarting from scratch.
     */
    private var isSavingAllStarted = false
    private var isStepSavingFailedWithoutError = false
    /**
     * Once set by a resume, it stays set until resetState ends the run.
     */
    private var ignoreOptionalStepsErrors = false

    // сохраняем ошибку и её сессию. впоследствии она отобразится на экран
    private val mandatoryStepsErrors = HashMap<Int, BusinessLogicException>()
    /**
     * Both maps are HashMaps, so the entry taken first in handleValidationResults is whatever the
     * iterator yields, not necessarily the lowest session index.
     */
    private val optionalStepsErrors = HashMap<Int, BusinessLogicException>()

    interface ViewActions {
        fun onAcceptDialog(message: String?)
        fun showDialogOnSavingError(
            validator: SessionChecker,
            exception: BusinessLogicException
        ): Boolean

        fun onAllSessionsReadyToFinalSave()
        fun recreateActivity()
        fun closeFragment()
    }

    /**
     * Если resumeWithIgnoreOptional = true, то ignoreOptionalStepsErrors = true
     * и ошибки необязательных шагов больше не показываются
     */
    fun startOrResumeSaving(resumeWithIgnoreOptional: Boolean = false) {
        if (resumeWithIgnoreOptional) {
            ignoreOptionalStepsErrors = true
        }

        // When the manager is in fixed moving mode, the per-session pass is skipped entirely and
        // the code goes straight to the final save.
        if (!editingManager.isScriptFixedMoving) {
            if (!isSavingAllStarted) {
                isSavingAllStarted = true
                // If the manager is already in saving-all mode, the walk resumes from its
                // currentDocumentIndex instead of starting at 0.
                currentPosition = if (editingManager.isSavingAll) {
                    editingManager.currentDocumentIndex
                } else {
                    0
                }
                editingManager.isSavingAll = true
                mandatoryStepsErrors.clear()
                optionalStepsErrors.clear()
                isStepSavingFailedWithoutError = false
            }

            processNextSession()
        } else {
            viewActions.onAllSessionsReadyToFinalSave()
        }
    }

    private fun processNextSession() {
        // Every branch increments currentPosition before recursing, so each call moves the walk
        // forward by one session until the count is reached.
        if (currentPosition < editingManager.sessionsCount) {
            editingManager.gotoNextSession(currentPosition)

            val sessionValidator = SessionChecker(context, editingManager)

            // Skipped sessions are closed and saved without any validation.
            if (editingManager.isSkip) {
                sessionValidator.closeSession(false)
                editingManager.saveSession()
                currentPosition++
                processNextSession()
            } else if (editingManager.session.isEventView) {
                handleEventView()
            } else {
                // Empty sessions are passed over and are not saved.
                if (editingManager.session.size() == 0) {
                    currentPosition++
                    processNextSession()
                } else {
                    sessionValidator.setAccepted()
                    // Captured when the save starts, so the listener records the error under the
                    // right kind even if the manager has moved on by then.
                    val isMandatoryStep = editingManager.isSessionRequired
                    sessionValidator.saveSessionSilently(object : SessionChecker.Listener {
                        override fun onSuccess(message: String?) {
                            // A non-empty message stops the walk after advancing the position, and
                            // the walk only continues when startOrResumeSaving is called again.
                            if (!message.isNullOrEmpty()) {
                                viewActions.onAcceptDialog(message)
                                currentPosition++
                            } else {
                                currentPosition++
                                processNextSession()
                            }
                        }

                        // Errors do not stop the walk; each is recorded under its session index
                        // and shown only after all sessions have been processed.
                        override fun onError(e: BusinessLogicException) {
                            if (isMandatoryStep) {
                                mandatoryStepsErrors[currentPosition] = e
                            } else {
                                optionalStepsErrors[currentPosition] = e
                            }

                            currentPosition++
                            processNextSession()
                        }
                    })
                }
            }
        } else {
            handleValidationResults()
        }
    }

    private fun handleEventView() {
        var canSaveEvent = false
        // A required event that was never changed fails at once. Otherwise canSaveEvent decides,
        // and a BusinessLogicException thrown by it also counts as a failure.
        if (editingManager.isSessionRequired && !editingManager.session.isChanged) {
            Toaster.showLongToast(context, R.string.miss_required_event)
        } else {
            try {
                canSaveEvent = editingManager.session.canSaveEvent()
                if (!canSaveEvent) {
                    Toaster.showLongToast(context, R.string.event_cannot_save)
                }
            } catch (e: BusinessLogicException) {
                canSaveEvent = false
                Toaster.showLongToast(context, R.string.event_photo_required_exception)
            }
        }

        // A failed event aborts the whole run: the activity is recreated, the fragment is closed
        // and the state is reset, and any errors collected so far are never shown.
        if (!canSaveEvent) {
            viewActions.recreateActivity()
            viewActions.closeFragment()
            resetState()
        } else {
            editingManager.session.saveEvent(context)
            currentPosition++
            processNextSession()
        }
    }

    private fun handleValidationResults() {
        // при наличии ошибок режим сохранения всех сессий сбрасывается
        if (mandatoryStepsErrors.isNotEmpty() || optionalStepsErrors.isNotEmpty()) {
            // Leaving saving-all mode means that, after resetState, the next startOrResumeSaving
            // starts again from session 0.
            editingManager.isSavingAll = false
        }

        // Mandatory errors take priority, and only one error is shown on each pass.
        if (mandatoryStepsErrors.isNotEmpty()) {
            val entry = mandatoryStepsErrors.entries.iterator().next()
            showErrorAndStop(entry.key, entry.value)
        } else if (!ignoreOptionalStepsErrors && optionalStepsErrors.isNotEmpty()) {
            val entry = optionalStepsErrors.entries.iterator().next()
            showErrorAndStop(entry.key, entry.value, true)
        } else if (isStepSavingFailedWithoutError) {
            editingManager.isSavingAll = false
            viewActions.recreateActivity()
            resetState()
        } else {
            resetState()
            viewActions.onAllSessionsReadyToFinalSave()
        }
    }

    private fun showErrorAndStop(
        sessionIndex: Int,
        exception: BusinessLogicException,
        isOptional: Boolean = false
    ) {
        // Moves the manager to the failing session so that the dialog's validator works on that
        // session.
        editingManager.gotoNextSession(sessionIndex)
        val sessionValidator = SessionChecker(context, editingManager)
        // When false is returned, an optional error is handled by resuming with optional errors
        // ignored. Because currentPosition is already at the end, this goes straight back to
        // handleValidationResults. A mandatory error instead aborts the run.
        if (!viewActions.showDialogOnSavingError(sessionValidator, exception)) {
            if (isOptional) {
                startOrResumeSaving(true)
            } else {
                viewActions.recreateActivity()
                resetState()
            }
        }
    }

    /**
     * Removes the errors stored under the manager's current document, which is the one
     * showErrorAndStop moved to. With the position already at the end, the remaining errors are
     * then evaluated again.
     */
    fun skipError() {
        val index = editingManager.currentDocumentIndex
        mandatoryStepsErrors.remove(index)
        optionalStepsErrors.remove(index)

        processNextSession()
    }

    /**
     * The error maps and the manager's isSavingAll are left as they are; the maps are cleared when
     * the next run starts.
     */
    private fun resetState() {
        isSavingAllStarted = false
        currentPosition = 0
        ignoreOptionalStepsErrors = false
    }
}
