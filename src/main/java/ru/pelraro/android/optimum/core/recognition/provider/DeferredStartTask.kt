/*
 * Packages a processor start as a suspend function of a CoroutineScope, so a caller can hand it to
 * coroutine code and the start happens only when it is invoked.
 */
package ru.pelraro.android.optimum.core.recognition.provider

import android.os.Bundle
import kotlinx.coroutines.CoroutineScope

/**
 * Запускает обработку распознавания с переданными параметрами.
 *
 * @param processor обработчик распознавания.
 * @param bundle параметры запуска распознавания.
 */
internal class DeferredStartTask(
    private val processor: RecognitionProcessor,
    private val bundle: Bundle
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is ignored; each call runs the processor once with the same bundle.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        processor.start(bundle)
    }
}
