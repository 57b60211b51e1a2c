/*
 * Serializable name with a regular price and an optional promotional price.
 */
package ru.pelraro.android.optimum.core.recognition.ui

import java.io.Serializable
import java.math.BigDecimal

data class PriceTag(val name: String, val price: BigDecimal, val priceAction: BigDecimal? = null) : Serializable
