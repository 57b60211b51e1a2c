package ru.pelraro.android.optimum.core.webkassa

/**
 * One line of a check's print format; value is the printed text.
 */
data class PrintFormatLine(val value: String)
