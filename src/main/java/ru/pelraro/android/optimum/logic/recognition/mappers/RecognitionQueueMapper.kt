/*
 * Reads rows of temp_RecognitionQueue into RecognitionQueue objects and writes them back with a
 * REPLACE statement that binds the same four values in the same order: the three parts of the
 * Document.ID, then the flag. No fetch query or parameters are supplied here, because
 * getFetchQuery and getParameters return null.
 */
package ru.pelraro.android.optimum.logic.recognition.mappers

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import ru.pelraro.android.optimum.database.persistent.DbMapper
import ru.pelraro.android.optimum.logic.docs.Document
import ru.pelraro.android.optimum.logic.recognition.RecognitionQueue

class RecognitionQueueMapper : DbMapper<RecognitionQueue>() {

    /**
     * Columns are read by index, so the cursor must return id, agent id and owner distributor id
     * first and the flag fourth; any flag value above 0 counts as true.
     */
    override fun fetchObject(c: Cursor, db: SQLiteDatabase?): RecognitionQueue {
        return RecognitionQueue(
            Document.ID(
                c.getInt(0),
                c.getInt(1),
                c.getInt(2)),
            c.getInt(3) > 0)
    }

    override fun put(db: SQLiteDatabase, obj: RecognitionQueue, id: Any?) {
        val query = "REPLACE INTO temp_RecognitionQueue " +
                " (DocID, MasterFID, OwnerDistID, IsRecognizeOnly)" +
                " VALUES (?, ?, ?, ?)"
        val st = db.compileStatement(query)
        val docId = obj.docID

        st.bindLong(1, docId.id().toLong()) // DocID

        st.bindLong(2, docId.agentId().toLong()) // MasterFID
        st.bindLong(3, docId.ownerDistId().toLong()) // OwnerDistID

        // The flag is stored as 1 or 0 through the private toLong below, which is the form
        // fetchObject reads back with its > 0 test.
        st.bindLong(4, obj.isBackground.toLong()) // IsRecognizeOnly

        st.execute()
        st.close()
    }

    private fun Boolean.toLong(): Long = if (this) 1L else 0L

    override fun getFetchQuery(): String? = null

    override fun getParameters(arg: Any?): Array<Any?>? = null
}
