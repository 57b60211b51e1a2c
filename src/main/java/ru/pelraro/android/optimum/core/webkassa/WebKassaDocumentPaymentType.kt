/*
 * Pairs a payment sum with an integer payment type code.
 */
package ru.pelraro.android.optimum.core.webkassa

data class WebKassaDocumentPaymentType(val sum: Double, val paymentType: Int)
