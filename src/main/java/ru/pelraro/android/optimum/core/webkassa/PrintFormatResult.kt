/*
 * Pairs optional formatted lines with an optional error list, and either may be null.
 */
package ru.pelraro.android.optimum.core.webkassa

data class PrintFormatResult(val data: PrintFormatLines?, val errors: List<Error>?)
