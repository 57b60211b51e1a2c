/*
 * Extension properties that split a BigDecimal price into its whole part and a two-digit
 * fractional part for the tag markup.
 */
@file:JvmName("PriceTagsPDFPrintFragmentKt")

package ru.pelraro.android.optimum.core.recognition.ui

import android.annotation.SuppressLint

import java.math.BigDecimal
import java.math.BigInteger

/**
 * Truncates toward zero: 12.99 gives 12, and -3.75 gives -3.
 */
val BigDecimal.integerPart get(): BigInteger {
    return toBigInteger()
}

/**
 * Gives two digits, truncated and without sign: 12.05 gives "05", 12.345 gives "34", and -3.75
 * gives "75".
 */
@get:SuppressLint("DefaultLocale")
val BigDecimal.decimalPart get(): String {
    return String.format("%02d", stripTrailingZeros().remainder(BigDecimal.ONE).movePointRight(2).abs().toInt())
}
