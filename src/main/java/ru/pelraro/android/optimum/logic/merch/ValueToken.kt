/*
 * Wraps a literal formula operand and converts it on request to the number, date, boolean or list
 * a predicate needs; the params argument is not used.
 */
package ru.pelraro.android.optimum.logic.merch

import java.util.Date

import ru.pelraro.android.optimum.common.util.Convert

class ValueToken(val value: String): Token() {

    override fun toDouble(param: ParamsData): Double? {
        return Convert.toDouble(value)
    }

    /**
     * Hash marks are stripped first, so a value written as #date# parses. The date-time format is
     * tried before the date-only one, and text neither format accepts gives null.
     */
    override fun toDate(param: ParamsData): Date? {

        val normalizedDate = value.replace("#", "")
        return try {
            FORMAT_DATETIME.parse(normalizedDate)
        } catch (ex: Throwable) {
            try {
                FORMAT_DATE.parse(normalizedDate)
            } catch (ex: Throwable) {
                null
            }
        }
    }

    /**
     * Only TRUE in any case, or exactly 1, counts as true.
     */
    override fun toBoolean(param: ParamsData): Boolean {
        return value.contentEquals("TRUE", true)
                || value.contentEquals("1")
    }

    override fun toStringList(param: ParamsData) = listOf(value)

    override fun toString(): String {
        return value
    }
}
