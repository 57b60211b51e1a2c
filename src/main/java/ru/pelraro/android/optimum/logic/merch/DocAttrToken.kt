/*
 * A token that reads document attribute attrId for the current row (objId) from the document's
 * merch data. The typed readers take the first stored value and return null, or false for
 * toBoolean, when there is none, while toStringList maps every stored value to text.
 */
package ru.pelraro.android.optimum.logic.merch

import java.util.ConcurrentModificationException
import java.util.Date
import ru.pelraro.android.optimum.logic.AttributeValue
import ru.pelraro.android.optimum.logic.log.Logger

class DocAttrToken(  override val attrId: Int) : Token(), Attributable {

    private fun getValue(param: ParamsData): AttributeValue? {
        // If the merch data is changed while it is being read, the lookup waits 50 ms and calls
        // itself again. This repeats until a read completes without that exception.
        return try {
            param.document?.merch?.getFirstValue(attrId, param.objId)
        } catch (e: ConcurrentModificationException) {
            // FIXME workaround
            Logger.error(
                javaClass.simpleName,
                "DocAttrToken ConcurrentModification - wait 50 ms and try to recursively getValue again (workaround)"
            )
            Thread.sleep(50)
            getValue(param)
        }
    }

    override fun toDouble(param: ParamsData): Double? {
        val value: AttributeValue? = getValue(param)
        return if (value != null) {
            value.double
        } else null
    }

    override fun toDate(param: ParamsData): Date? {
        val value: AttributeValue? = getValue(param)
        return if (value != null) {
            value.date
        } else null
    }

    override fun toBoolean(param: ParamsData): Boolean {
        val value: AttributeValue? = getValue(param)
        return if (value != null) {
            value.boolean
        } else false
    }

    override fun toStringList(param: ParamsData): List<String> {
        // Unlike the typed readers, this reads all values and does not retry.
        return param.document?.merch?.getValues(attrId, param.objId)?.map {
            it.text
        } ?: listOf()
    }

    override fun toString(): String {
        return "DocAttr$attrId"
    }

}
