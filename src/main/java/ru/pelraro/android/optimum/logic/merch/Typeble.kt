/*
 * Declares an integer type code that implementers report.
 */
package ru.pelraro.android.optimum.logic.merch

interface Typeble {

    fun type(): Int
}
