/*
 * Runs a click action only if more than the timeout (500 ms by default) has passed since the last
 * action that ran.
 */
package ru.pelraro.android.optimum.core.util

class DoubleClickBlock(private val timeout: Long = TIME_DOUBLE_CLICK_BLOCK) {

    private var lastClick = 0L

    fun onClick(func: () -> Unit) {
        val now = System.currentTimeMillis()
        if (now - lastClick > timeout) {
            func()
            lastClick = now
        }
    }

    companion object {
        private const val TIME_DOUBLE_CLICK_BLOCK = 500L
    }
}
