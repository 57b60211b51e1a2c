/*
 * Rule that exposes its object IDs as a lazily loaded integer list, keyed by id() and empty when
 * the query returns null. getConditionObjects always throws, so callers must read objectFields
 * instead.
 */
package ru.pelraro.android.optimum.logic.tradeconditions

import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.logic.persistent.DbOperations
import ru.pelraro.android.optimum.logic.tradeconditions.discounts.Discount

class SurveyAvailabilityRule : Rule<Discount>() {

    override fun name(): String {
        return javaClass.simpleName
    }

    val objectFields : List<Int> by lazy {
        PersistentFacade.getInstance().getCollection(Int::class.javaObjectType, DbOperations.getRuleObjectIds(id())) ?: emptyList()
    }

    override fun getConditionObjects(id: Int): List<Discount> {
        throw UnsupportedOperationException("Use objectFields instead")
    }

    companion object {
        const val TYPE_ID = 16000207
    }
}
