/*
 * Runs as a suspend function once a child report request fails, and logs the error code and text s
 * before acting. It only decides the next step of the processor's state machine and keeps no state
 * of its own.
 */
package ru.pelraro.android.optimum.core.recognition.provider.inspectorcloud

import kotlinx.coroutines.CoroutineScope
import ru.pelraro.android.inspector.cloud.ErrorCodes
import ru.pelraro.android.optimum.common.log.Logger
import ru.pelraro.android.optimum.core.R

/**
 * Failure callback for fetching a child report: a connection error is handed back to the
 * processor, any other error is recorded and the run moves to the next child.
 */
internal class ChildReportFailureHandler(
    private val error: ErrorCodes,
    private val s: String,
    private val cloud: RecognitionProcessorInspectorCloud
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        Logger.debug("RecognizeInspectorCloud", "getReportById Fail: %d %s", error.code, s)
        when(error) {
            // No state change is made here for a connection error; what happens next is left to
            // onConnectionError.
            ErrorCodes.CONNECTION_ERROR ->
                cloud.onConnectionError()
            else -> {
                cloud.addErrorMessage(
                    R.string.recognition_error_result, error.code, error.name, s
                )
                // Advancing here keeps one failed child report from stopping the remaining
                // children.
                cloud.stateMachine.goto(RecognitionProcessorInspectorCloud.StepNextDocChildToWait)
            }
        }
    }
}
