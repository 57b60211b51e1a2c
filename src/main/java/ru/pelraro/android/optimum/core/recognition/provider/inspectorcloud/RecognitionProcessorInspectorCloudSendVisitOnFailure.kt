/*
 * Handles a failed visit post: a connection error is passed to onConnectionError alone, and any
 * other code is recorded as an error before processing moves on to report preparation.
 */
package ru.pelraro.android.optimum.core.recognition.provider.inspectorcloud

import ru.pelraro.android.inspector.cloud.ErrorCodes
import ru.pelraro.android.optimum.common.log.Logger
import ru.pelraro.android.optimum.core.R

internal suspend fun RecognitionProcessorInspectorCloud.sendVisitOnFailure(
    errorCode: ErrorCodes,
    errorDescription: String?
) {
    Logger.debug("RecognizeInspectorCloud", "postVisit Fail: %d %s", errorCode.code, errorDescription)

    // При ошибке сетевого соединения передаём обработку в onConnectionError
    if (errorCode == ErrorCodes.CONNECTION_ERROR) {
        onConnectionError()
        // Returning here skips both the error message and the move to StepPrepareReportsRequest,
        // so onConnectionError alone decides what comes next.
        return
    }

    addErrorMessage(
        R.string.recognition_error_visit,
        errorCode.code,
        errorCode.name,
        errorDescription
    )

    stateMachine.goto(RecognitionProcessorInspectorCloud.StepPrepareReportsRequest)
}
