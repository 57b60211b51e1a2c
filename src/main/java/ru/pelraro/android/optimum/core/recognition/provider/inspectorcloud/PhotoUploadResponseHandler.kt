package ru.pelraro.android.optimum.core.recognition.provider.inspectorcloud

import kotlinx.coroutines.CoroutineScope
import org.json.JSONException
import ru.pelraro.android.inspector.cloud.ErrorCodes
import ru.pelraro.android.optimum.common.log.Logger
import ru.pelraro.android.optimum.core.R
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
                    cloud.updateDoc(
                        currentDoc.document,
                        currentDoc.document.sessionID,
                        currentDoc.isRecognizeOnly.get()
                    )
                }
            } catch (e: JSONException) {
                // A bad page is recorded as the photo's error and the remaining pages are still
                // processed.
                cloud.addErrorMessage(
                    R.string.recognition_error_photo, ErrorCodes.JSON_PARSE_ERROR.code, ErrorCodes.JSON_PARSE_ERROR.name, e.message
                )
            }
        }
        // Runs even when the list is empty or every page failed, so photo sending always
        // continues with the next photo.
        cloud.stateMachine.goto(RecognitionProcessorInspectorCloud.StepNextDocPhoto)
    }
}
