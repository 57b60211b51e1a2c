package ru.pelraro.android.optimum.logic.util

/**
 * Тип для представления результата запросов
 */
sealed class Resulter<out T>(open val data: T? = null, open val error: Throwable? = null) {
    /**
     * Успешный результат с данными
     */
    data class Success<out T>(override val data: T) : Resulter<T>(data = data)

    /**
     * Ошибка
     */
    class Error<out T>(override val error: Throwable, data: T? = null) : Resulter<T>(error = error, data = data) {

        /**
         * Equality looks only at the error; two Errors with the same error but different data are
         * equal.
         */
        override fun equals(other: Any?): Boolean {
            return other is Error<*> && error == other.error
        }

        /**
         * Hashes only the error so it stays consistent with equals.
         */
        override fun hashCode(): Int {
            return error.hashCode()
        }

        override fun toString(): String {
            return "Failure($error)"
        }
    }

    /**
     * Проверка, является ли результат успешным
     */
    fun isSuccess(): Boolean = this is Success

    /**
     * Проверка, является ли результат ошибкой
     */
    fun isError(): Boolean = this is Error

    /**
     * Получение данных успешного результата
     */
    fun getAsSuccess(): T = (this as Success).data

    /**
     * Получение ошибки
     */
    fun getAsError(): Throwable = (this as Error).error

    /**
     * Both branches must return the same type R; onError also receives the partial data an Error
     * may carry, which can be null.
     */
    fun <R> fold(onError: (Throwable, T?) -> R, onSuccess: (T) -> R): R {
        return when (this) {
            is Success -> onSuccess(data)
            is Error -> onError(error, data)
        }
    }
}
