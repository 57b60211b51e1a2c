/*
 * Body run by checkCatching; throwing BusinessLogicException reports a failed check.
 */
package ru.pelraro.android.optimum.logic.docs.constraints

import ru.pelraro.android.optimum.logic.exception.BusinessLogicException

fun interface ConstraintCheck {
    @Throws(BusinessLogicException::class)
    fun execute()
}
