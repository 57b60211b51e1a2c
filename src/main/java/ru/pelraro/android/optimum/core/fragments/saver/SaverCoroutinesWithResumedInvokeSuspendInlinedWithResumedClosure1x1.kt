package ru.pelraro.android.optimum.core.fragments.saver

/**
 * Takes no result flag, so it always calls onCompleted.
 */
class SaverCoroutinesWithResumedInvokeSuspendInlinedWithResumedClosure1x1(private val callback : SaverCoroutines.Callback) : () -> Unit {
    override fun invoke() {
        callback.onCompleted()
    }
}
