/*
 * Runs as a suspend function after the recognize request for a document fails, and logs the error
 * code and text s. For any error but a connection error, it writes an error attribute on the
 * document and saves it. It then records a message for the user and skips to the next document in
 * the queue.
 */
package ru.pelraro.android.optimum.core.recognition.provider.inspectorcloud

import kotlinx.coroutines.CoroutineScope
import ru.pelraro.android.inspector.cloud.ErrorCodes
import ru.pelraro.android.optimum.common.log.Logger
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.recognition.provider.RecognitionProcessor
import ru.pelraro.android.optimum.logic.AttributeKey
import ru.pelraro.android.optimum.logic.AttributeValue

/**
 * Failure callback for the recognize request; any non-connection error marks the document as
 * failed.
 */
internal class RecognizeRequestFailureHandler(
    private val error: ErrorCodes,
    private val s: String,
    private val cloud: RecognitionProcessorInspectorCloud,
    private val currentDoc: RecognitionProcessor.DocumentQueueItem
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Logged for every error, connection errors included.
        Logger.debug("RecognizeInspectorCloud", "postRecognize Fail: %d %s", error.code, s)
        when(error) {
            // A connection error leaves the document unmarked and unsaved, and onConnectionError
            // decides the next step.
            ErrorCodes.CONNECTION_ERROR ->
                cloud.onConnectionError()
            else -> {
                // Mark the document as failed to recognize
                currentDoc.document.attributes.setValue(
                    AttributeKey(16000020, currentDoc.document.id.ownerDistId()),
                    AttributeValue(16000001, "ERROR")
                )
                // The error attribute must be saved before moving on, otherwise the failed mark is
                // lost when the next document starts.
                cloud.updateDoc(
                    currentDoc.document,
                    currentDoc.document.sessionID,
                    currentDoc.isRecognizeOnly.get()
                )
                // The message carries both the numeric code and the enum name, followed by the
                // server text s.
                cloud.addErrorMessage(
                    R.string.recognition_error_recognize, error.code, error.name, s
                )
                // Skips to the next document rather than retrying, so one rejected request never
                // stalls the queue.
                cloud.stateMachine.goto(RecognitionProcessorInspectorCloud.StepNextDoc)
            }
        }
    }
}
