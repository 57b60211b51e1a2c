package ru.pelraro.android.optimum.core.fragments.runner

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * Базовый класс проверки, которая может выполняться как в UI потоке, так и фоново
 */
open class AsyncChecker : IChecker {
    /**
     * Parent of every coroutine launched in uiScope, so cancel() stops all of them at once.
     */
    private val job = Job()

    /**
     * CoroutineScope для исполнения в UI потоке
     */
    protected val uiScope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Проверка выполняется фоново
     */
    override fun isAsync() = true

    override fun check(): Boolean {
        // The Future is created once and reused on later checks, so handlers already attached to
        // it survive.
        if (future == null)
            future = Future()

        return true
    }

    /**
    * Future метод, если нужно вызывать продолжение в потоке, в котором выполняется проверка
    */
    final override var future: Future? = null
        /**
         * Only check() assigns it, so before the first check setFutureDone and setFutureError do
         * nothing.
         */
        private set

    /**
     * Вызвать надо в случае фоновой проверки, когда она завершена успешно
     */
    fun setFutureDone() {
        future?.done()
    }

    /**
     * Вызвать надо в случае фоновой проверки, когда она завершена с ошибкой
     */
    fun setFutureError() {
        future?.error()
    }

    /**
     * Некторые проверки запущены в корутинах, в данном методе следует их отменить
     */
    override fun cancel() {
        // A cancelled Job stays cancelled, so uiScope cannot start new coroutines afterwards.
        job.cancel()
    }
}
