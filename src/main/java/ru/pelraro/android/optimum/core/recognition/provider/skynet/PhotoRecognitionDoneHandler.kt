/*
 * Runs as a suspend function with the engine's answer for one photo. On success it marks the photo
 * completed and passes the first realogram to the processor, or null if there is none. It sends an
 * in-app broadcast when the attachment was updated, then moves to the next photo.
 */
package ru.pelraro.android.optimum.core.recognition.provider.skynet

import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.syrodex.optimum.skynet.retail.OSEError
import com.syrodex.optimum.skynet.retail.model.out.OSERealogram

import kotlinx.coroutines.CoroutineScope

import ru.pelraro.android.optimum.logic.recognition.SkynetProcessPhoto

/**
 * Runs once the engine answers a photo; an error ends the step before the photo is marked
 * completed.
 */
internal class PhotoRecognitionDoneHandler(
        private val error: OSEError?,
        private val skynet: RecognitionProcessorSkynet,
        private val photo: SkynetProcessPhoto,
        private val realograms: List<OSERealogram>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (error != null) {
            // No goto follows on the error path, so the next step is left to processOSEError and
            // the photo stays not completed.
            skynet.processOSEError(error)
            return
        }
        // Marked completed before parsing, so the photo counts as done even when there is no
        // realogram.
        photo.onCompleted()

        val attachment = photo.attachment
        // Listeners are told only when the first realogram changed the attachment
        if (skynet.processRecognitionResult(attachment, realograms?.firstOrNull())) {
            // The broadcast carries only its action string, with no extras.
            LocalBroadcastManager.getInstance(skynet.context)
                .sendBroadcast(Intent("ru.pelraro.android.optimum.core.recognition.ATTACHMENT_BACKGROUND_CHANGED"))
        }
        // Always moves on to the next photo unless an error returned early.
        skynet.stateMachine.goto(RecognitionProcessorSkynet.StepRecognizePhoto)
    }
}
