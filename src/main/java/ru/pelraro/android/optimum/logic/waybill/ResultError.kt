/*
 * A failed check outcome: a resource id plus optional text, which defaults to empty.
 */
package ru.pelraro.android.optimum.logic.waybill

data class ResultError(val resId: Int, val text: String = "") : CheckResult()
