/*
 * A token that reads attribute attrId from the document header's attributes rather than from
 * per-row merch data, so objId is ignored. The typed readers use the first value and return null,
 * or false for toBoolean, if it is missing, and toStringList maps all values to text.
 */
package ru.pelraro.android.optimum.logic.merch

import java.util.Date

class DocHeaderAttrToken(  override val attrId: Int) : Token(),
    Attributable {

    override fun toDouble(param: ParamsData): Double? {
        return param.document?.attributes?.getFirstValue(attrId)?.double
    }

    override fun toDate(param: ParamsData): Date? {
        return param.document?.attributes?.getFirstValue(attrId)?.date
    }

    override fun toBoolean(param: ParamsData): Boolean {
        return param.document?.attributes?.getFirstValue(attrId)?.boolean ?: false
    }

    override fun toStringList(param: ParamsData): List<String> {
        return (param.document?.attributes?.valuesOf(attrId)?.map {
            it.text
        }) ?: listOf()
    }

    override fun toString(): String {
        return "DocHeaderAttr$attrId"
    }

}
