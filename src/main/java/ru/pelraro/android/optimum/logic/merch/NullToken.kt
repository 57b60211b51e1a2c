/*
 * Token with no value: null number and date, false, an empty list, printed as "NULL".
 */
package ru.pelraro.android.optimum.logic.merch

import java.util.Date

class NullToken : Token() {

    override fun toDouble(param: ParamsData): Double? = null

    override fun toDate(param: ParamsData): Date? = null

    override fun toBoolean(param: ParamsData) = false

    override fun toStringList(param: ParamsData) = emptyList<String>()

    override fun toString(): String {
        return "NULL"
    }

}
