/*
 * A token whose value is the current cell. It looks up the values stored in the document's merch
 * data for the column's id and the row's objId. The typed readers convert the first value to a
 * number, date or flag, and toStringList maps all of them to text.
 */
package ru.pelraro.android.optimum.logic.merch

import java.util.Date

class CurrentToken : Token() {

    override fun toDouble(param: ParamsData): Double? {
        // With no column, no document or no merch data, the list is empty. The typed readers then
        // return null, or false for toBoolean, and toStringList returns an empty list.
        val values =
            if (param.column != null) param.document?.merch
                ?.getValues(param.column!!.id(), param.objId) ?: listOf()
            else listOf()

        return if (values.isNotEmpty()) {
            values[0].double
        } else null
    }

    override fun toDate(param: ParamsData): Date? {
        val values =
            if (param.column != null) param.document?.merch
                ?.getValues(param.column!!.id(), param.objId) ?: listOf()
            else listOf()

        return if (values.isNotEmpty()) {
            values[0].date
        } else null
    }

    override fun toBoolean(param: ParamsData): Boolean {
        val values =
            if (param.column != null) param.document?.merch
                ?.getValues(param.column!!.id(), param.objId) ?: listOf()
            else listOf()

        return if (values.isNotEmpty()) {
            values[0].boolean
        } else false
    }

    override fun toStringList(param: ParamsData): List<String> {
        return if (param.column != null) (param.document?.merch
            ?.getValues(param.column!!.id(), param.objId) ?: listOf()).map {
                it.text
            }
        else listOf()
    }

    override fun toString(): String {
        return "Current"
    }

}
