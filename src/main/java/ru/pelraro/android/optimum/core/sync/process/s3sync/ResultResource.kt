/*
 * Wraps a one-shot outcome: Success holds non-null data, and Failure holds the error plus optional
 * data.
 */
package ru.pelraro.android.optimum.core.sync.process.s3sync

sealed class ResultResource<T>(
    open val data: T? = null,
    open val error: Throwable? = null,
) {
    class Success<T>(override val data: T) : ResultResource<T>(data)

    class Failure<T>(override val error: Throwable, data: T? = null) :
        ResultResource<T>(data, error)

    val isSuccess: Boolean
        get() = this is Success

    val isFailure: Boolean
        get() = this is Failure<T>

    /**
     * Cast only after isSuccess or isFailure confirms the type, because a mismatched call throws
     * ClassCastException.
     */
    fun asSuccess(): Success<T> = this as Success<T>

    fun asFailure(): Failure<T> = this as Failure<T>
}
