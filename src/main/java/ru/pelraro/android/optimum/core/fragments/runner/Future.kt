package ru.pelraro.android.optimum.core.fragments.runner

/**
 * Класс, позволяющий вызвать метод из потока, в котором выполняется проверка
 */
class Future {
    private var done: FutureDone? = null
    private var error: FutureError? = null

    /**
     * Задаёт метод, который будет вызван при успешного завершения проверки
     */
    fun onDone(done: FutureDone): Future  {
        // A later call replaces the earlier handler. Returns this so that calls can be chained.
        this.done = done
        return this
    }

    /**
     * Задаёт метод, который будет вызван при ошибке выполнения проверки
     */
    fun onError(error: FutureError): Future {
        this.error = error
        return this
    }

    /**
     * Does nothing if no handler was set. The handler runs on the thread that calls this method.
     */
    fun done() = done?.onDone()

    fun error() = error?.onError()

    /**
     * Интерфейс успешного завершения проверки
     */
    interface FutureDone {
        /**
         * Метод вызвается в потоке, в котором выполняестя проверка
         */
        fun onDone()
    }

    /**
     * Интерфейс вызвается в случае ошибки проверки
     */
    interface FutureError {
        /**
         * Метод вызвается в потоке, в котором выполняестя проверка
         */
        fun onError()
    }
}
