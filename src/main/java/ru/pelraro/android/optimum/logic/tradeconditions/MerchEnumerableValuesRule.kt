/*
 * Quantitative discount rule that exposes two integer lists, each loaded lazily by this rule's
 * id() on first access and cached afterwards. The first list holds the rule's object IDs, read as
 * attribute value IDs. The second holds attribute IDs. Either list is empty when its query returns
 * null. The rule supplies no discount condition objects.
 */
package ru.pelraro.android.optimum.logic.tradeconditions

import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.logic.persistent.DbOperations
import ru.pelraro.android.optimum.logic.tradeconditions.discounts.Discount

class MerchEnumerableValuesRule : QuantitativeRule<Discount>() {

    override fun name(): String {
        return javaClass.simpleName
    }

    val objectsAttrValueIds : List<Int> by lazy {
        PersistentFacade.getInstance().getCollection(Int::class.javaObjectType, DbOperations.getRuleObjectIds(id())) ?: emptyList()
    }

    val objectsAttrIds : List<Int> by lazy {
        PersistentFacade.getInstance().getCollection(Int::class.javaObjectType, DbOperations.getRuleAttrIdsForMerchEnumerableRule(id())) ?: emptyList()
    }

    override fun getConditionObjects(id: Int): List<Discount> {
        return emptyList()
    }

    companion object {
        const val TYPE_ID: Int = 16000184;
    }
}
