/*
 * Token that is true when the item and the document's client share a value of attribute attrId.
 */
package ru.pelraro.android.optimum.logic.merch

import java.util.Date

class ItemHasClientAttrToken(override val attrId: Int) : Token(), Attributable {

    override fun toDouble(param: ParamsData): Double? {
        // Gives 1.0 or 0.0, never null; there is no date and there are no strings.
        return if (check(param)) 1.0 else 0.0
    }

    override fun toDate(param: ParamsData): Date? {
        return null
    }

    override fun toBoolean(param: ParamsData): Boolean {
        return check(param)
    }

    override fun toStringList(param: ParamsData): List<String> {
        return emptyList()
    }

    // True when the item and the document's client share at least one value of the attribute
    private fun check(param: ParamsData): Boolean {
        // When the item has no attributes, the result is false and the client is not consulted.
        val itemAttr = param.attributes?.valuesOf(attrId)?.toSet()
        if (itemAttr != null) {
            val outletAttr = param.document?.client?.attributes()?.valuesOf(attrId)
            // Missing client attributes count as an empty list, which gives false. The match
            // compares values with equals.
            return (outletAttr ?: emptyList()).intersect(itemAttr).isNotEmpty()
        }
        return false
    }

    override fun toString(): String {
        return "ItemHasClientAttr${attrId}"
    }
}
