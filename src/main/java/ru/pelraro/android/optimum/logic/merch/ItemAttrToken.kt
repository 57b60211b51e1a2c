/*
 * Token that reads attribute attrId of the item: number, date and boolean come from its actual
 * value, and the string list comes from all its values.
 */
package ru.pelraro.android.optimum.logic.merch

import java.util.Date

class ItemAttrToken(override val attrId: Int) : Token(), Attributable {

    override fun toDouble(param: ParamsData): Double? = param.attributes?.getActualValue(attrId)?.double

    override fun toDate(param: ParamsData): Date? = param.attributes?.getActualValue(attrId)?.date

    /**
     * Absent attributes or an absent value give false here, null for number and date, and an empty
     * list.
     */
    override fun toBoolean(param: ParamsData): Boolean = param.attributes?.getActualValue(attrId)?.boolean ?: false

    override fun toStringList(param: ParamsData): List<String> {
        return param.attributes?.valuesOf(attrId)?.map { it.text } ?: emptyList()
    }

    override fun toString(): String {
        return "ItemAttr${attrId}"
    }
}
