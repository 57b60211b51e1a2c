/*
 * Writes an AntifraudResult as an attribute row on a document attachment; reads return nothing.
 * put looks up the attachment's GUID by file name, first in the main table and then in the temp
 * table. It inserts the attribute into the Attributes table that belongs to the first table
 * holding that file.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement

import ru.pelraro.android.optimum.database.persistent.DbMapper
import ru.pelraro.android.optimum.database.persistent.DbOperation
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.logic.Persons
import ru.pelraro.android.optimum.logic.log.Logger

class AntifraudResultMapper : DbMapper<AntifraudResult>() {
    override fun getFetchQuery(): String {
        return ""
    }

    override fun getParameters(p: Any?): Array<Any> {
        return arrayOf()
    }

    override fun fetchObject(c: Cursor?, db: SQLiteDatabase?): AntifraudResult? {
        return null
    }

    override fun put(db: SQLiteDatabase, result: AntifraudResult?, id: Any?) {
        if (result == null) return
        // Order matters here: the loop returns after the first hit, so a file listed in both
        // tables gets the attribute only in the main one.
        val tables = listOf("DS_DocAttachments", "temp_DS_DocAttachments")
        for (currentTable in tables) {
            val guid: String? = PersistentFacade.getInstance().getSingle(
                String::class.java,
                DbOperation(
                    "SELECT GUID FROM $currentTable WHERE FileName = ?",
                    result.path
                )
            )
            // A path found in neither table writes nothing and raises no error.
            if (guid == null) continue
            Logger.debug("AntifraudResultMapper", "Found attachment ${result.path} in $currentTable. Set 16000299 = ${result.result} for it directly in table")
            // The target table name is the attachment table name plus "Attributes". INSERT OR
            // IGNORE skips a row that conflicts with a constraint instead of throwing.
            val st: SQLiteStatement = db.compileStatement(
                "INSERT OR IGNORE INTO ${currentTable}Attributes " +
                        " (OwnerDistId, GUID, AttrID, AttrValueID, AttrText, State) VALUES (?, ?, ?, ?, ?, ?)"
            )
            st.bindInt(1, Persons.getAgentOwnerDistId())
            st.bindString(2, guid)
            st.bindInt(3, 16000299)
            st.bindInt(4, 0)
            // The integer result is stored as text in AttrText, and AttrValueID is left at 0.
            st.bindString(5, result.result.toString())
            st.bindInt(6, 1)
            st.execute()
            st.close()
            return
        }
    }

    /**
     * SQLiteStatement only has bindLong for integers, so Int values are widened before binding.
     */
    private fun SQLiteStatement.bindInt(index: Int, value: Int) {
        bindLong(index, value.toLong())
    }
}
