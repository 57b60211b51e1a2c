/*
 * Models one step of a progress-reporting operation. Loading carries only a progress value,
 * Success holds data and defaults progress to 100, and Error keeps the throwable plus any partial
 * data.
 */
package ru.pelraro.android.optimum.core.sync.process.s3sync

sealed class LoadingResource<T>(
    open val data: T? = null,
    val progress: Int,
    open val error: Throwable? = null
) {
    class Success<T>(
        override val data: T,
        progress: Int = 100,
    ) : LoadingResource<T>(data, progress)

    class Loading<T>(progress: Int) : LoadingResource<T>(progress = progress)

    class Error<T>(
        override val error: Throwable,
        progress: Int,
        data: T? = null
    ) : LoadingResource<T>(data, progress, error)

    val isSuccess: Boolean
        get() = this is Success

    val isLoading: Boolean
        get() = this is Loading<T>

    val isError: Boolean
        get() = this is Error

    /**
     * Check isSuccess or isError before calling these casts, because a mismatched call throws
     * ClassCastException.
     */
    fun asSuccess(): Success<T> = this as Success<T>

    fun asError(): Error<T> = this as Error<T>

}
