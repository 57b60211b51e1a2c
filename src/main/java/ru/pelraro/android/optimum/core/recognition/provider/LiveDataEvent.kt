package ru.pelraro.android.optimum.core.recognition.provider

/**
 * Using as a wrapper for LiveData value which is not a state but action
 * (navigation action just for example).
 * We need to represent content only once
 */
class LiveDataEvent<out T>(private val content: T) {
    /**
     * Not synchronized; observers are expected to read the event from the main thread.
     */
    private var hasBeenHandled = false
    /**
     * Call this from an observer to get content if it hasn't been handled
     * @return the content or null if it has been handled already.
     */
    fun getContentIfNotHandled(): T? {
        // The first call returns the content and every later call returns null, so a re-delivered
        // LiveData value does not act twice.
        return if (hasBeenHandled) null else {
            hasBeenHandled = true
            content
        }
    }
    /**
     * Call this from an observer to get content even if it has been handled already.
     * It can be used when you just want to display content without caring if it's actual.
     * If you need content only once, use [getContentIfNotHandled].
     */
    fun peekContent(): T = content
}
