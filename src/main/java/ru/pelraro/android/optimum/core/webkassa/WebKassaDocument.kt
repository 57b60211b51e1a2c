/*
 * Describes one document's positions, payments, change, rounding mode, customer details and
 * optional return basis.
 */
package ru.pelraro.android.optimum.core.webkassa

import ru.pelraro.android.optimum.logic.round.RounderUtils

data class WebKassaDocument(val token: String, val cashboxUniqueNumber: String,
                            val operationType: Int, val positions: List<WebKassaDocumentPosition>,
                            val payments: List<WebKassaDocumentPaymentType>, val change: Double = 0.0,
                            val roundType: Int = if (RounderUtils.getRoundType()
                                            == 32) 2 else 0,
                            val externalCheckNumber: String,
                            val customerEmail: String?, val customerXin: String?,
                            val returnBasisDetails: ReturnBasisDetails?)
