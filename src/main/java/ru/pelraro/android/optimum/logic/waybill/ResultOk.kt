/*
 * A successful check outcome that carries a number as a string.
 */
package ru.pelraro.android.optimum.logic.waybill

data class ResultOk(val number: String) : CheckResult()
