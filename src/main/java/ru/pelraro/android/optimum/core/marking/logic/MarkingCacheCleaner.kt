/*
 * Reacts to the database-loaded event by calling MarkingHelper.clear(), but only when a non-null
 * database is passed in.
 */
package ru.pelraro.android.optimum.core.marking.logic

import android.database.sqlite.SQLiteDatabase

import ru.pelraro.android.optimum.database.IDatabaseLoadedListener
import ru.pelraro.android.optimum.logic.marking.MarkingHelper

object MarkingCacheCleaner : IDatabaseLoadedListener {
    override fun OnDatabaseLoaded(db: SQLiteDatabase?) {
        if (db != null) {
            MarkingHelper.clear()
        }
    }
}
