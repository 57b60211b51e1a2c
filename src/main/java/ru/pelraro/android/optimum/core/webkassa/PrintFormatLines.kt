/*
 * Wraps a list of PrintFormatLine values as a single data object.
 */
package ru.pelraro.android.optimum.core.webkassa

data class PrintFormatLines(val lines: List<PrintFormatLine>)
