/*
 * Decides whether an object passes a merchandising-attribute rule. The rule's conditions are
 * loaded once per instance as pairs of attribute ID and attribute value ID. check groups these
 * pairs by attribute. An attribute passes when any of its listed values is among the object's
 * non-null values for that attribute. The whole rule passes only when every attribute passes.
 * Discount condition objects are not supported; the rule's object IDs are exposed through
 * objectFields instead.
 */
package ru.pelraro.android.optimum.logic.tradeconditions

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import ru.pelraro.android.optimum.common.token.ObjId
import ru.pelraro.android.optimum.database.persistent.DbOperation
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.database.persistent.QueryMapper
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection
import ru.pelraro.android.optimum.logic.persistent.DbOperations
import ru.pelraro.android.optimum.logic.tradeconditions.discounts.Discount

class MerFieldAvailabilityRule : Rule<Discount>() {

    data class MerFieldAvailabilityCondition(val attrId: Int, val attrValueId: Int)

    override fun name(): String {
        return javaClass.simpleName
    }

    /**
     * Queried on first access using this rule's id(). Column 0 of each row becomes the attribute
     * ID and column 1 the value ID. The list is cached for the life of the instance.
     */
    val conditionValues: ArrayList<MerFieldAvailabilityCondition> by lazy {
        val list = ArrayList<MerFieldAvailabilityCondition>()
        PersistentFacade.getInstance().execQuery(object : QueryMapper() {
            override fun getQuery(): DbOperation {
                return DbOperations.getMerFieldAvailabilityConditions(id())
            }

            override fun handleRecord(c: Cursor, db: SQLiteDatabase?): Boolean {
                list.add(MerFieldAvailabilityCondition(c.getInt(0), c.getInt(1)))
                return true
            }

        })
        list
    }

    val objectFields : List<Int> by lazy {
        // Loaded lazily from the rule's object IDs; a null result from the collection query
        // becomes an empty list.
        PersistentFacade.getInstance().getCollection(Int::class.javaObjectType, DbOperations.getRuleObjectIds(id())) ?: emptyList()
    }

    override fun getConditionObjects(id: Int): List<Discount> {
        // Always throws, so any caller that reads this rule's conditions must use objectFields.
        throw UnsupportedOperationException("Use objectFields instead")
    }

    /**
     * Example: conditions (5,1), (5,2), (7,3) pass only if the object has value 1 or 2 for
     * attribute 5 and also value 3 for attribute 7. With no conditions, the object always passes.
     */
    fun check(merch: MerchendisingItemsCollection, objId: ObjId): Boolean {
        if (conditionValues.isEmpty()) {
            return true
        }

        // A LinkedHashMap keeps the attributes in the order they were loaded, so attributes are
        // checked in database row order.
        val groupedValues = LinkedHashMap<Int, ArrayList<MerFieldAvailabilityCondition>>() // attr ID -> values with different attr value IDs

        for (condition in conditionValues) {
            groupedValues.getOrPut(condition.attrId) { ArrayList() }.add(condition)
        }

        if (groupedValues.isNotEmpty()) {
            // attribute fits only if at least one of its possible values fits here
            for (sameAttrValues in groupedValues.values) {
                var attrFits = false

                if (sameAttrValues.isNotEmpty()) {
                    for (value in sameAttrValues) {

                        // The object's values are fetched again for each candidate value. Null
                        // entries are dropped before their ids are compared.
                        val attrValues = merch.getValues(value.attrId, objId);
                        val notNullValues = attrValues.filterNotNull()

                        if (notNullValues.any { it.id() == value.attrValueId }) {
                            attrFits = true
                            break
                        }
                    }
                }

                if (!attrFits) {
                    return false // one of checks failed
                }
                // otherwise - continue
            }
            // all checks - ok
            return true
        }

        return true // nothing to check
    }

    companion object {
        const val TYPE_ID = 16000113
    }
}
