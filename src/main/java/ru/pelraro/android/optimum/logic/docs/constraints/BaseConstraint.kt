/*
 * Base for constraints that check synchronously: check wraps doCheck in checkCatching. A
 * BusinessLogicException thrown by doCheck becomes an error status, and a normal return becomes
 * success.
 */
package ru.pelraro.android.optimum.logic.docs.constraints

import kotlinx.coroutines.Deferred

import ru.pelraro.android.optimum.logic.docs.Document
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException

abstract class BaseConstraint : IConstraint {

    override fun isLongRunning(): Boolean = super.isLongRunning()

    override fun check(doc: Document): Deferred<ConstraintStatus<BusinessLogicException>> =
        checkCatching {
            doCheck(doc)
        }

    @Throws(BusinessLogicException::class)
    protected abstract fun doCheck(doc: Document)

}
