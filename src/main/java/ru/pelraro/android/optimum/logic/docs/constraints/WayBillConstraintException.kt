/*
 * A waybill check failure: a string resource id plus optional extra text.
 */
package ru.pelraro.android.optimum.logic.docs.constraints

import ru.pelraro.android.optimum.logic.exception.AcceptException

data class WayBillConstraintException(val resId: Int, val text: String = "") : AcceptException()
