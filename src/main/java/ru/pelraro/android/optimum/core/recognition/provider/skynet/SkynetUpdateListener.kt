/*
 * Receives the engine's end-of-update callback and continues the recognition processor on the
 * given coroutine scope. Each done() call launches one coroutine: a non-null error goes to
 * processOSEError, while success records the start time and moves the state machine to StepStart.
 */
package ru.pelraro.android.optimum.core.recognition.provider.skynet

import com.syrodex.optimum.skynet.retail.OSEError
import com.syrodex.optimum.skynet.retail.OSEIEngineListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SkynetUpdateListener internal constructor(
        private val scope: CoroutineScope,
        private val skynet: RecognitionProcessorSkynet
) : OSEIEngineListener {
    /**
     * Engine callback; work is moved onto the given scope instead of running in the callback
     * thread.
     */
    override fun done(oseError: OSEError?) {
        scope.launch {
            if (oseError != null) {
                skynet.processOSEError(oseError)
                return@launch
            }
            // Start time is set only after a successful update, just before StepStart.
            skynet.setTimeStart()
            skynet.stateMachine.goto(RecognitionProcessorSkynet.StepStart)
        }
    }
}
