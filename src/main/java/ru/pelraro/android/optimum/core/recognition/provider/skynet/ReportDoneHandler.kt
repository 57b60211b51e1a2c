/*
 * Runs as a suspend function once the engine returns a report for the current document. It logs
 * memory and, in debug mode, the report. It then runs the overlay check when that is enabled, and
 * a failed check jumps to the overlay error step. Otherwise it counts progress and stores on the
 * processor a ReportData of the document, children, planogram ids, attachment guids and report.
 * Finally it moves to parsing.
 */
package ru.pelraro.android.optimum.core.recognition.provider.skynet

import com.syrodex.optimum.skynet.retail.OSEError
import com.syrodex.optimum.skynet.retail.model.out.OSEReport

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CoroutineScope

import ru.pelraro.android.optimum.core.recognition.provider.RecognitionAbstractParser
import ru.pelraro.android.optimum.core.recognition.provider.RecognitionProcessor
import ru.pelraro.android.optimum.core.util.Memory
import ru.pelraro.android.optimum.core.util.MemoryInfo
import ru.pelraro.android.optimum.logic.DocumentAttachment
import ru.pelraro.android.optimum.logic.Persons

/**
 * Handles a finished report; an error returns before any progress or report data is stored.
 */
internal class ReportDoneHandler(
        private val error: OSEError?,
        private val skynet: RecognitionProcessorSkynet,
        private val memInfoBefore: MemoryInfo?,
        private val report: OSEReport,
        private val attachments: ArrayList<DocumentAttachment>,
        private val currentDoc: RecognitionProcessor.DocumentQueueItem,
        private val childsToReport: AtomicReference<ArrayList<RecognitionAbstractParser.RecognitionChild>?>,
        private val planogramsIds: ArrayList<Int>?,
        private val attachmentGuids: ArrayList<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // An engine error skips everything below, including the memory log and the progress count.
        if (error != null) {
            skynet.processOSEError(error)
            return
        }
        // Memory is compared with the snapshot taken before the report, which may be null.
        Memory.logFreeRam(skynet.context, memInfoBefore, "after Skynet Report")
        if (skynet.debug) {
            skynet.logReport(report)
        }
        // Overlay check runs only when agent attribute 16000223 is set.
        if (Persons.getAgentAttributeBoolean(16000223)) {
            val ok = skynet.recognitionCorrection.checkPhotosOverlay(attachments, report)
            if (ok) {
                // Clears the error flag on every attachment once the photos pass the overlay
                // check.
                for (attachment in attachments) attachment.setError(false)
            } else {
                // The state is changed here and control returns, so no progress or report data
                // is stored and StepParseReport is not reached.
                skynet.stateMachine.goto(RecognitionProcessorSkynet.StepErrorOverlaying)
                return
            }
        }
        // Progress is counted only after a successful report that also passed any overlay check.
        skynet.addProgress()
        // The child list is read from the atomic reference now, so it may be null.
        skynet.currentReportData = RecognitionProcessorSkynet.ReportData(currentDoc.document, childsToReport.get().orEmpty(),
                planogramsIds, attachmentGuids, report)
        // currentReportData is set before the goto, so it is already in place when the state
        // changes.
        skynet.stateMachine.goto(RecognitionProcessorSkynet.StepParseReport)
    }
}
