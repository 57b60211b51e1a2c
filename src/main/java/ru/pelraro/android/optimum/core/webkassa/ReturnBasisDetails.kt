/*
 * Groups a check number, date-time string, registration number, total and offline flag.
 */
package ru.pelraro.android.optimum.core.webkassa

data class ReturnBasisDetails(val checkNumber: String, val dateTime: String,
                              val registrationNumber: String, val total: Double, val isOffline: Boolean)
