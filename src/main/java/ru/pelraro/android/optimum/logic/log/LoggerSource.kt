/*
 * Builds a "Class.method:line" label from one frame of the current thread's stack trace.
 */
package ru.pelraro.android.optimum.logic.log

import kotlin.jvm.JvmStatic

object LoggerSource {
    @JvmStatic
    fun getSource(stackTraceIndex: Int): String {
        // The index counts from the top of the current stack, so callers choose how many frames to
        // skip. An index past the end throws ArrayIndexOutOfBoundsException.
        val element = Thread.currentThread().stackTrace[stackTraceIndex]
        val className = element.className
        // Keeps only the text after the last dot, so com.x.Foo becomes Foo, and an inner class
        // keeps its $ suffix.
        val fileName = className.substring(className.lastIndexOf('.') + 1)
        val line = element.lineNumber
        val method = element.methodName
        return "$fileName.$method:$line"
    }
}
