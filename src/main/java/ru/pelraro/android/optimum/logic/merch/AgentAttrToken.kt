/*
 * Token whose values come only from the current agent's attributes for attrId, ignoring the passed
 * ParamsData. The scalar conversions read the first value, and the list conversion maps every
 * value to its text.
 */
package ru.pelraro.android.optimum.logic.merch

import ru.pelraro.android.optimum.logic.Persons

import java.util.Date

class AgentAttrToken(override val attrId: Int) : Token(), Attributable {

	override fun toDouble(param: ParamsData): Double? {
		return Persons.getAgent().attributes().getFirstValue(attrId)?.double
	}

	override fun toDate(param: ParamsData): Date? {
		return Persons.getAgent().attributes().getFirstValue(attrId)?.date
	}

	/**
	 * A missing attribute counts as false rather than null.
	 */
	override fun toBoolean(param: ParamsData): Boolean {
		return Persons.getAgent().attributes().getFirstValue(attrId)?.boolean ?: false
	}

	override fun toStringList(param: ParamsData): List<String> {
        return Persons.getAgent().attributes().valuesOf(attrId).map { it.text }
	}

	override fun toString(): String {
        return "AgentAttr$attrId"
    }
}
