/*
 * Sends every uncaught failure from coroutines whose context holds this element to Logger.error
 * under the DiskMemoryAnalyzer tag. The caller supplies the context key, and coroutines only find
 * the handler when that key is CoroutineExceptionHandler's own key.
 */
package ru.pelraro.android.optimum.core.states

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

import ru.pelraro.android.optimum.core.log.Logger

/**
 * Error logging Coroutine Exception Handler
 */
class DiskMemoryAnalyzerExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {

    /**
     * Only logs the exception under the DiskMemoryAnalyzer tag, so a failing coroutine is neither
     * rethrown nor retried.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Logger.error("DiskMemoryAnalyzer", "in coroutine scope exception" , exception)
    }
}
