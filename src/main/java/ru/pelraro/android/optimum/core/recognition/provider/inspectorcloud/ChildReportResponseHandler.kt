/*
 * Runs as a suspend function with the pages returned for one child report. The parser receives the
 * parent document and its owner dist id, the child's document and session id, the report type the
 * processor is currently handling, the raw pages and the processor's autoSave flag. The parser
 * writes the result itself, and this handler then advances the state machine to wait for the next
 * child.
 */
package ru.pelraro.android.optimum.core.recognition.provider.inspectorcloud

import kotlinx.coroutines.CoroutineScope
import org.json.JSONException
import ru.pelraro.android.optimum.common.log.Logger
import ru.pelraro.android.optimum.core.recognition.provider.RecognitionAbstractParser
import ru.pelraro.android.optimum.core.recognition.provider.RecognitionProcessor

/**
 * Success callback for fetching a child report; it parses the returned pages into the child's
 * document.
 */
internal class ChildReportResponseHandler(
    private val list: List<String>,
    private val currentDoc: RecognitionProcessor.DocumentQueueItem,
    private val finalReportChild: RecognitionAbstractParser.RecognitionChild,
    private val cloud: RecognitionProcessorInspectorCloud
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        Logger.debug("RecognizeInspectorCloud", "getReportById OK: %s", list)

        try {
            // Any exception other than JSONException leaves the handler before the state change.
            RecognitionInspectorCloudParser.processJson(
                currentDoc.document.id.ownerDistId(),
                currentDoc.document,
                finalReportChild.doc,
                finalReportChild.sessionId,
                cloud.currentReportType,
                list,
                cloud.autoSave
            )
        } catch (e: JSONException) {
            // A malformed report is only logged, so parsing failures never block the state
            // machine.
            Logger.error("RecognizeInspectorCloud", "getReportById: Fail:", e)
        }
        // Reached after both success and a parse error, so the next child is always requested.
        cloud.stateMachine.goto(RecognitionProcessorInspectorCloud.StepNextDocChildToWait)
    }
}
