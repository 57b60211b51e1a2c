/*
 * Runs as a suspend function with the pages returned by the recognize request for one document.
 * Each page is parsed for report ids, which go into the processor's currentChildsByReportType. The
 * document is saved once if any page processed something. Its images are then compressed, and the
 * state machine moves on.
 */
package ru.pelraro.android.optimum.core.recognition.provider.inspectorcloud

import kotlinx.coroutines.CoroutineScope
import org.json.JSONException
import ru.pelraro.android.optimum.common.log.Logger
import ru.pelraro.android.optimum.core.recognition.provider.RecognitionProcessor

/**
 * Success callback for the recognize request; it collects report ids from every returned page.
 */
internal class RecognizeRequestResponseHandler(
    private val list: List<String>,
    private val currentDoc: RecognitionProcessor.DocumentQueueItem,
    private val cloud: RecognitionProcessorInspectorCloud
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        var somethingProcessed = false
        // Page counter for the log, starting at 1 for the first page.
        var cnt = 0
        list.forEach{
            cnt++
            Logger.debug("RecognizeInspectorCloud", "postRecognize OK: Page %d: %s", cnt, it)
            try {
                // The flag accumulates across pages, so one page with processed data is enough to
                // save the document; a page that throws leaves the flag unchanged.
                somethingProcessed = somethingProcessed or
                    // Kotlin's or evaluates both sides, so every page is parsed even after an
                    // earlier page set the flag; pages giving false, true, false leave the flag
                    // true.
                    RecognitionInspectorCloudParser.processReportIdJson(
                        currentDoc.document,
                        cloud.currentChildsByReportType,
                        it,
                        cloud.autoSave
                    )
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        if (somethingProcessed) {
            // One save covers all pages instead of one write per page.
            cloud.updateDoc(currentDoc.document, currentDoc.document.sessionID, currentDoc.isRecognizeOnly.get())
        }
        // Images are compressed whether or not anything was processed, including when the list is
        // empty.
        cloud.compressImages(currentDoc.document)
        cloud.stateMachine.goto(RecognitionProcessorInspectorCloud.StepNextDoc)
    }
}
