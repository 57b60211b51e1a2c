/*
 * Immutable value holder for one item line: quantity, price, tax, discount, markup, storno and
 * deletion flags, with generated equality and copy.
 */
package ru.pelraro.android.optimum.core.webkassa

/**
 * Callers must pass count, price, tax, taxPercent, taxType, positionName, positionCode and
 * unitCode; other fields default to zero, false or null.
 */
data class WebKassaDocumentPosition(
    val count: Double,
    val price: Double,
    val tax: Double,
    val taxPercent: Int,
    val taxType: Long,
    val positionName: String,
    val positionCode: String,
    val discount: Double = 0.0,
    val markup: Double = 0.0,
    val isStorno: Boolean = false,
    val markupDeleted: Boolean = false,
    val discountDeleted: Boolean = false,
    val unitCode: Int,
    val NTIN: String? = null,
    val productID: Long = 0,
    val warehouseType: Int = 0
)
