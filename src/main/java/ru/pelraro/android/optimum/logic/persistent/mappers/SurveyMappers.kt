/*
 * Lets mappers in this package bind an Int by widening it through bindLong.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers

import android.database.sqlite.SQLiteStatement

internal fun SQLiteStatement.bindInt(index: Int, value: Int) {
    bindLong(index, value.toLong())
}
