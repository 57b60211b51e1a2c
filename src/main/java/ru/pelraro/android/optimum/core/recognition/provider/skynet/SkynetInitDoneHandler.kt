/*
 * Finishes recognition-engine initialization as a suspend function run on a coroutine scope. An
 * init error is handed to processOSEError; on success it logs, compares free RAM with the snapshot
 * taken before init, and only then moves the processor's state machine to StepNextDoc.
 */
package ru.pelraro.android.optimum.core.recognition.provider.skynet

import com.syrodex.optimum.skynet.retail.OSEError

import kotlinx.coroutines.CoroutineScope

import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.core.util.Memory
import ru.pelraro.android.optimum.core.util.MemoryInfo

/**
 * Runs after engine init; on error the state machine is not advanced here.
 */
internal class SkynetInitDoneHandler(
        private val oseError: OSEError?,
        private val skynet: RecognitionProcessorSkynet,
        private val memInfoBefore: MemoryInfo?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (oseError != null) {
            skynet.processOSEError(oseError)
            return
        }
        Logger.info("RecognizeSkynet", "Skynet inited successfully")
        // Compares free RAM with the figure taken before init.
        Memory.logFreeRam(skynet.context, memInfoBefore, "afterSkynetInit")
        skynet.stateMachine.goto(RecognitionProcessorSkynet.StepNextDoc)
    }
}
