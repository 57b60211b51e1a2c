/*
 * Runs as a suspend function with the pages returned for one uploaded photo. Each page is logged
 * and parsed against the current document and attachment. Every page that reports a change
 * triggers its own save of the document, with its session id and recognize-only flag. The state
 * machine then moves to the next photo.
 */
package ru.pelraro.android.optimum.core.recognition.provider.inspectorcloud

import kotlinx.coroutines.CoroutineScope
import org.json.JSONException
import ru.pelraro.android.optimum.common.log.Logger
import ru.pelraro.android.optimum.core.recognition.provider.RecognitionProcessor
import ru.pelraro.android.optimum.logic.DocumentAttachment

/**
 * Success callback for a photo upload; each returned page is parsed against the current
 * attachment.
 */
internal class PhotoUploadResponseHandler(
    private val list: List<String>,
    private val currentDoc: RecognitionProcessor.DocumentQueueItem,
    private val currentAttachment: DocumentAttachment,
    private val cloud: RecognitionProcessorInspectorCloud
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Pages are handled in order, so with three pages of which two report a change, the
        // document is saved twice.
        list.forEach{
            Logger.debug("RecognizeInspectorCloud", "postUploadImage OK: %s", it)
            try {
                // The document is saved only for pages whose parse reports a change, so an
                // unchanged page causes no write.
                if (RecognitionInspectorCloudParser.processPhotoJson(
                        currentDoc.document,
                        currentAttachment,
                        it
                    )
                ) {
                    // isRecognizeOnly is read at save time, so each save uses its current value.
                    cloud.updateDoc(
                        currentDoc.document,
                        currentDoc.document.sessionID,
                        currentDoc.isRecognizeOnly.get()
                    )
                }
            } catch (e: JSONException) {
                // A bad page is skipped and the remaining pages are still processed.
                e.printStackTrace()
            }
        }
        // Runs even when the list is empty or every page failed, so photo sending always
        // continues.
        cloud.stateMachine.goto(RecognitionProcessorInspectorCloud.StepNextDocPhoto)
    }
}
