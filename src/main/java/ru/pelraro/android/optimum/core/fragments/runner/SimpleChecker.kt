package ru.pelraro.android.optimum.core.fragments.runner

/**
 * Простая синхронная проверка для легковесных проверок
 */
abstract class SimpleChecker : IChecker {

    /**
     * The result comes only from check(). There is never a continuation.
     */
    override val future: Future?
        get() = null

    override fun isAsync() = false

    override fun cancel() {}
}
