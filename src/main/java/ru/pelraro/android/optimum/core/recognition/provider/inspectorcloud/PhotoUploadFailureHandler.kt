/*
 * Runs as a suspend function after a failed photo upload, and logs the error code and text s
 * first. Only the step of the state machine is chosen here; the photo's own data is not touched.
 */
package ru.pelraro.android.optimum.core.recognition.provider.inspectorcloud

import kotlinx.coroutines.CoroutineScope
import ru.pelraro.android.inspector.cloud.ErrorCodes
import ru.pelraro.android.optimum.common.log.Logger
import ru.pelraro.android.optimum.core.R

/**
 * Failure callback for uploading a photo: a connection error goes to the processor, other errors
 * are recorded and the next photo is tried.
 */
internal class PhotoUploadFailureHandler(
    private val error: ErrorCodes,
    private val s: String,
    private val cloud: RecognitionProcessorInspectorCloud
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        Logger.debug("RecognizeInspectorCloud", "postUploadImage Fail: %d %s", error.code, s)
        when(error) {
            // A connection error does not advance to the next photo here; onConnectionError
            // decides what follows.
            ErrorCodes.CONNECTION_ERROR ->
                cloud.onConnectionError()
            else -> {
                cloud.addErrorMessage(
                    R.string.recognition_error_photo, error.code, error.name, s
                )
                // Идем дальше, просто, без фотки
                cloud.stateMachine.goto(RecognitionProcessorInspectorCloud.StepNextDocPhoto)
            }
        }
    }
}
