/*
 * Print settings: token, cashbox unique number, external check number and a paper kind that
 * defaults to 0.
 */
package ru.pelraro.android.optimum.core.webkassa

data class WebKassaPrintFormat(
    val token: String,
    val cashboxUniqueNumber: String,
    val externalCheckNumber: String,
    val paperKind: Int = 0
)
