/*
 * Function object that calls the saver callback's onCompleted whenever it is invoked.
 */
package ru.pelraro.android.optimum.core.fragments.saver

/**
 * Takes no result flag, so it always calls onCompleted.
 */
class CompletionAction(private val callback : SaverCoroutines.Callback) : () -> Unit {
    override fun invoke() {
        callback.onCompleted()
    }
}
