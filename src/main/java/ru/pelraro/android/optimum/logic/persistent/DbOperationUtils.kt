/*
 * Builds an SQL IN clause from a collection of integers and adds it to a DbOperation's text.
 */
package ru.pelraro.android.optimum.logic.persistent

import ru.pelraro.android.optimum.database.persistent.DbOperation

object DbOperationUtils {
    @JvmStatic
    fun addIn(dbo: DbOperation, text: String, list: Collection<Int>) {
        // For text "f.ID" and list [3, 8], joinToString's default ", " separator adds "f.ID IN (3,
        // 8)".
        dbo.addText(text + " IN " + list.joinToString(prefix = "(", postfix = ")"))
    }
}
