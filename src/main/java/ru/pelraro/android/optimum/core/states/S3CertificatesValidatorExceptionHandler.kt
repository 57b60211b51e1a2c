/*
 * A context element registered under the key it is given, whose handleException passes any
 * uncaught failure, as a throwable, to Logger.error.
 */
package ru.pelraro.android.optimum.core.states

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

import ru.pelraro.android.optimum.core.log.Logger

/**
 * Logs uncaught coroutine failures under the validator tag instead of letting them crash the
 * process.
 */
class S3CertificatesValidatorExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The context argument is ignored and the message is always the same, so the tag and the
        // attached throwable are all that tell failures apart.
        Logger.error("S3CertificatesValidator", "in coroutine scope exception", exception)
    }
}
