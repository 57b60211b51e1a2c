/*
 * Token that reads attrId from the document's client first and falls back to the current agent's
 * attributes, so a client value overrides the agent's value.
 */
package ru.pelraro.android.optimum.logic.merch

import java.util.Date

import ru.pelraro.android.optimum.logic.Persons

class ClientAgentAttrToken(override val attrId: Int) : Token(), Attributable {

	override fun toDouble(param: ParamsData): Double? {
		// The fallback happens whenever the client has no first value, including when the document
		// or client is null. A client value whose double is null still blocks the fallback.
		return (param.document?.client?.attributes()?.getFirstValue(attrId)
            ?: Persons.getAgent().attributes().getFirstValue(attrId))?.double
	}

	override fun toDate(param: ParamsData): Date? {
		return (param.document?.client?.attributes()?.getFirstValue(attrId)
            ?: Persons.getAgent().attributes().getFirstValue(attrId))?.date
	}

	override fun toBoolean(param: ParamsData): Boolean {
		return (param.document?.client?.attributes()?.getFirstValue(attrId)
            ?: Persons.getAgent().attributes().getFirstValue(attrId))?.boolean ?: false
	}

	override fun toStringList(param: ParamsData): List<String> {
		// For lists, the fallback happens only when the client yields no values at all, so even
		// one client value hides every agent value.
		return param.document?.client?.attributes()?.valuesOf(attrId).orEmpty()
            .ifEmpty { Persons.getAgent().attributes().valuesOf(attrId) }
            .map { it.text }
	}

	override fun toString(): String {
        return "FaceAgentAttr$attrId"
    }
}
