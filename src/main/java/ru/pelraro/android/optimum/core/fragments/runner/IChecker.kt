package ru.pelraro.android.optimum.core.fragments.runner

/**
 * Интерфейс проверки
 */
interface IChecker {
    /**
     * Исполняет проверку
     * @return Успешна ли проверка. Для [isAsync], если результат проверки не продолжает выполняться,
     *      нужно установить метод [future], или вызвать setFutureDone() или setFutureError()
     */
    fun check(): Boolean

    /**
     * Ресурс сообщения об ошибке
     */
    fun descriptionResource(): Int = 0

    /**
     * Флаг фоновой проверки
     */
    fun isAsync(): Boolean

    /**
     * Future метод, если нужно вызывать продолжение в потоке, в котором выполняется проверка
     */
    val future: Future?

    /**
     * Некоторые проверки запущены в корутинах, в данном методе следует их отменить
     */
    fun cancel()
}
