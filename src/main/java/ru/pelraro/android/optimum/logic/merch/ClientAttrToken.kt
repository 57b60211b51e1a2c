/*
 * Token that reads attrId only from the client of the document in ParamsData. A missing document,
 * client or value gives null for double and date, false for boolean and an empty list for text.
 */
package ru.pelraro.android.optimum.logic.merch

import java.util.Date

class ClientAttrToken(override val attrId: Int) : Token(), Attributable {
    override fun toDouble(param: ParamsData): Double? =
        param.document?.client?.attributes()?.getFirstValue(attrId)?.double

    override fun toDate(param: ParamsData): Date? =
        param.document?.client?.attributes()?.getFirstValue(attrId)?.date

    override fun toBoolean(param: ParamsData): Boolean =
        param.document?.client?.attributes()?.getFirstValue(attrId)?.boolean ?: false

    override fun toStringList(param: ParamsData): List<String> {
        return param.document?.client?.attributes()?.valuesOf(attrId)?.map { it.text }
            .orEmpty()
    }

    override fun toString(): String = "FaceAttr$attrId"
}
