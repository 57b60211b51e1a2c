/*
 * Tracks whether a certificate-validation failure has been seen, both in the current run and as a
 * flag kept in shared preferences from earlier runs, and exposes the OR of the two as
 * errorStateFlow. initialize stores the context and loads the saved flag; until a context is
 * stored, saving and clearing the preference are skipped. handleError walks the cause chain and,
 * on a certificate exception, raises the live flag and saves it. clearErrorState resets both flags
 * and the saved value. Every call's work is launched on one shared scope, so the calls return
 * before their work is done.
 */
package ru.pelraro.android.optimum.core.states

import android.content.Context

import java.security.cert.CertPathValidatorException
import java.security.cert.CertificateException

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine

import ru.pelraro.android.optimum.core.log.Logger

object S3ClientErrorManager {

    /**
     * Logs any exception thrown by a job launched in coroutineScope.
     */
    private val corExcHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Logger.error(TAG, "in coroutine scope", exception)
        }
    }

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later handleError or
     * clearErrorState calls still run.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default + corExcHandler)

    private const val TAG = "S3ClientErrorHandler"
    private const val PREF_NAME = TAG
    private const val PREF_CERT_ERROR_KEY = "hasCertificateErrorOccurred"

    internal val currentContext = MutableStateFlow<Context?>(null)
    internal val restoredCertificateErrorFlow = MutableStateFlow(false)
    internal val certificateErrorFlow = MutableStateFlow(false)

    /**
     * Emits true while either flag is set: current false and restored true gives true, so an error
     * from an earlier run stays visible until clearErrorState.
     */
    val errorStateFlow: Flow<Boolean> = combine(certificateErrorFlow, restoredCertificateErrorFlow) { current, restored -> current || restored }

    fun initialize(context: Context) {
        coroutineScope.launch {
            currentContext.value = context
            val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            restoredCertificateErrorFlow.value = prefs.getBoolean(PREF_CERT_ERROR_KEY, false)
        }
    }

    fun clearErrorState() {
        coroutineScope.launch {
            certificateErrorFlow.value = false
            restoredCertificateErrorFlow.value = false

            // With no stored context only the in-memory flags are reset; the saved flag stays true
            // and the next initialize restores it.
            currentContext.value?.let { context ->
                context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean(PREF_CERT_ERROR_KEY, false)
                    .apply()
            }
        }
    }

    fun handleError(e: Throwable) {
        coroutineScope.launch {
            // Errors that are not certificate errors change nothing.
            if (!isCertificateError(e))
                return@launch

            certificateErrorFlow.value = true
            saveCertificateErrorState()
        }
    }

    /**
     * For example, an IOException caused by a CertPathValidatorException matches on the second
     * step, and null input yields false; the walk stops once the calling coroutine is no longer
     * active.
     */
    suspend fun isCertificateError(e: Throwable?) = withContext(Dispatchers.Default) {
        // проход по цепочке причин, пока корутина активна
        var exception = e
        while (exception != null && this.isActive) {
            if (exception is CertificateException || exception is CertPathValidatorException)
                return@withContext true
            exception = exception.cause
        }

        false
    }


    /**
     * Writes only when the saved flag is not already true, and nothing is saved without a stored
     * context; apply writes asynchronously.
     */
    internal fun saveCertificateErrorState() {
        currentContext.value?.let { context ->
            val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            if (!prefs.getBoolean(PREF_CERT_ERROR_KEY, false)) {
                prefs.edit()
                    .putBoolean(PREF_CERT_ERROR_KEY, true)
                    .apply()
            }
        }
    }
}
