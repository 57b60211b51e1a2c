/*
 * Result of a constraint check: either the shared Success object or an Error carrying the
 * exception. Error compares by its exception, so two errors wrapping equal exceptions are equal.
 * fold chooses a branch by subtype. asError returns the exception only for Error and throws
 * ClassCastException when called on Success.
 */
package ru.pelraro.android.optimum.logic.docs.constraints

import ru.pelraro.android.optimum.logic.exception.BusinessLogicException

sealed class ConstraintStatus<out E : BusinessLogicException> {
    object Success : ConstraintStatus<Nothing>()
    class Error<out E : BusinessLogicException>(val error: E) : ConstraintStatus<E>() {
        override fun equals(other: Any?): Boolean = other is Error<*> && error == other.error

        override fun hashCode(): Int = error.hashCode()

        override fun toString(): String = "Error($error)"
    }

    val isSuccess: Boolean
        get() = this is Success
    val isError: Boolean
        get() = this is Error<*>

    @Suppress("UNCHECKED_CAST")
    inline fun asError(): E = (this as Error<E>).error

    inline fun <R> fold(onSuccess: () -> R, onError: (error: E) -> R): R =
        when (this) {
            is Success -> onSuccess()
            is Error<*> -> onError(error as E)
        }

    companion object {
        @JvmStatic
        fun success(): ConstraintStatus<BusinessLogicException> = Success
        @JvmStatic
        fun error(e: BusinessLogicException): ConstraintStatus<BusinessLogicException> = Error(e)
    }
}
