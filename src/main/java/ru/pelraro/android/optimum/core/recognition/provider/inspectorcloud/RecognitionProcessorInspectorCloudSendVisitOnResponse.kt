/*
 * Applies a successful visit post: each returned document id is parsed into the current visit, and
 * then the state machine moves on to report preparation.
 */
package ru.pelraro.android.optimum.core.recognition.provider.inspectorcloud

import org.json.JSONException

import ru.pelraro.android.optimum.common.log.Logger
import ru.pelraro.android.optimum.logic.Visit

internal suspend fun RecognitionProcessorInspectorCloud.sendVisitOnResponse(
    docIds: List<String>,
    currentDocVisit: Visit
) {
    for (id in docIds) {
        Logger.debug("RecognizeInspectorCloud", "postVisit OK: %s", id)

        try {
            RecognitionInspectorCloudParser.processVisitJson(currentDocVisit, id)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    stateMachine.goto(RecognitionProcessorInspectorCloud.StepPrepareReportsRequest)
}
