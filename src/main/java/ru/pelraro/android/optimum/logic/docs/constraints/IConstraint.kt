/*
 * Defines the constraint contract and helpers that turn a check into a Deferred status.
 * checkCatching runs its block at once on the caller's thread and returns an already completed
 * Deferred. checkCatchingAsync runs the block on Dispatchers.Default in a fresh scope under a
 * SupervisorJob. In both, a BusinessLogicException becomes an error status, while any other
 * throwable fails the Deferred.
 */
package ru.pelraro.android.optimum.logic.docs.constraints

import android.os.Looper

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

import ru.pelraro.android.optimum.logic.docs.Document
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException

interface IConstraint {

    fun isLongRunning(): Boolean = false

    fun check(doc: Document): Deferred<ConstraintStatus<BusinessLogicException>>

}

fun checkCatching(block: ConstraintCheck): Deferred<ConstraintStatus<BusinessLogicException>> =
    CompletableDeferred<ConstraintStatus<BusinessLogicException>>().apply {
        try {
            block.execute()
            this.complete(ConstraintStatus.success())
        } catch (e: BusinessLogicException) {
            this.complete(ConstraintStatus.error(e))
        } catch (t: Throwable) {
            this.completeExceptionally(t)
        }
    }

fun checkCatchingAsync(block: suspend CoroutineScope.() -> Unit): Deferred<ConstraintStatus<BusinessLogicException>> =
    CoroutineScope(SupervisorJob() + Dispatchers.Default).async {
        try {
            block()
            ConstraintStatus.success()
        } catch (e: BusinessLogicException) {
            ConstraintStatus.error(e)
        }
    }

@Throws(BusinessLogicException::class)
fun IConstraint.checkBlocking(doc: Document) {
    this.ensureNotMainThread()
    // runBlocking holds the calling thread until the status arrives. If the Deferred failed, await
    // rethrows that throwable here instead of returning a status.
    when (val status = runBlocking { check(doc).await() }) {
        is ConstraintStatus.Success -> {}
        is ConstraintStatus.Error<*> -> throw status.error
    }
}

private fun IConstraint.ensureNotMainThread() {
    // Only a long-running constraint called on the main thread is rejected, with
    // IllegalStateException; short ones may run on any thread.
    check(!(this.isLongRunning() && (Looper.myLooper() == Looper.getMainLooper()))) {
        "Constraint ${this::class.java.simpleName} is long-running and must not be called from the main thread"
    }
}
