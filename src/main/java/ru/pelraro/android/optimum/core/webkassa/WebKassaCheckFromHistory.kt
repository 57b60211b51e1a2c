/*
 * Bundles a token, cashbox unique number, number and shift number, all strings.
 */
package ru.pelraro.android.optimum.core.webkassa

data class WebKassaCheckFromHistory(val token: String, val cashboxUniqueNumber: String,
                                    val number: String, val shiftNumber: String)
