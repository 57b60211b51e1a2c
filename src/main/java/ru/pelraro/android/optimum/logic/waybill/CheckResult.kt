/*
 * Common base for the two outcomes, ResultError and ResultOk.
 */
package ru.pelraro.android.optimum.logic.waybill

sealed class CheckResult
