/*
 * Loads a client's additional-info documents and builds a header-plus-rows table for each one.
 * getInfo first runs InfoDocumentsInfoMapper to collect one Item per document. Then, for every
 * Item, it fetches the attributes of that document's type and runs InfoDocumentsContentMapper over
 * the document's content. Both mappers fill their own fields while execQuery feeds them cursor
 * records, so list and getTable mean something only after execQuery has run. Each table has a
 * leading untitled column, then one column per attribute in attribute order.
 */
package ru.pelraro.android.optimum.logic

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import java.util.Date

import ru.pelraro.android.optimum.common.util.DateUtils
import ru.pelraro.android.optimum.database.persistent.DbOperation
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.database.persistent.QueryMapper
import ru.pelraro.android.optimum.logic.docs.Document
import ru.pelraro.android.optimum.logic.persistent.DbOperations

class ClientAdditionalInfo {

    /**
     * Construction throws IllegalArgumentException when any row's length differs from the column
     * count; an empty row list always passes.
     */
    data class Table(val columns: List<String>, val rows: List<List<String>>) {
        init {
            val expectedSize = columns.size
            rows.forEach {
                if (it.size != expectedSize) throw IllegalArgumentException("All rows must have same as header column number! Columns: $expectedSize Row: $it")
            }
        }
    }

    /**
     * table stays null until getInfo assigns the table built from the content query.
     */
    data class Item(val title: String, val date: Date, val docTypeId: Int, val docId: Document.ID, var table: Table? = null) {

    }

    private class InfoDocumentsInfoMapper(val clientId: Int) : QueryMapper() {

        val list: MutableList<Item> = ArrayList()

        override fun handleRecord(cursor: Cursor?, db: SQLiteDatabase?): Boolean {
            if (cursor != null) {
                val title = cursor.getString(0)
                // Column 1 holds the date as a double, which DateUtils.from converts.
                val date = DateUtils.from(cursor.getDouble(1))
                val docTypeId = cursor.getInt(2)
                val docId = Document.ID(cursor.getInt(3), cursor.getInt(4))

                list.add(Item(title, date, docTypeId, docId))
            }
            return true
        }

        override fun getQuery(): DbOperation = DbOperations.getClientAdditionalInfoDocumentsInfo(clientId)
    }

    private class InfoDocumentsContentMapper(val headerAttributes: List<Attribute>, val docId: Document.ID) : QueryMapper() {

        /**
         * One map per content row, keyed by attribute id; key KEY_NAMELESS_COLUMN holds the row's
         * leading unnamed value.
         */
        private val rows = ArrayList<HashMap<Int, String>>()

        private lateinit var currentRow: HashMap<Int, String>
        private var currentId = -1

        override fun handleRecord(cursor: Cursor?, db: SQLiteDatabase?): Boolean {
            if (cursor != null) {
                val id = cursor.getInt(0)

                // A new row starts whenever the id changes, so records of the same row must arrive
                // one after another; an id that reappears later produces a separate row.
                if (id != currentId) {
                    currentRow = HashMap()
                    currentRow[KEY_NAMELESS_COLUMN] = cursor.getString(1)
                    currentId = id
                    rows.add(currentRow)
                }

                val attrId = cursor.getInt(2)
                val value = cursor.getString(3)

                currentRow.put(attrId, value)
            }
            return true
        }

        override fun getQuery(): DbOperation = DbOperations.getClientAdditionalInfoDocumentContent(docId)

        fun getTable(): Table {
            val headerTitles = mutableListOf("")
            headerTitles.addAll(headerAttributes.map { it.name() })

            val resultRows = ArrayList<List<String>>()
            if (rows.isEmpty()) {
                return Table(headerTitles, resultRows)
            }
            for (row in rows) {
                val columns = ArrayList<String>()
                // Fill row values with empty values for missed attributes
                for (i in -1 until headerAttributes.size) {
                    val fieldId = if (i < 0) 0 else headerAttributes[i].id()
                    val attrValue = row[fieldId] ?: ""
                    columns.add(attrValue)
                }

                if (columns.isNotEmpty()) {
                    resultRows.add(columns)
                }
            }

            return Table(headerTitles, resultRows)
        }

        companion object {
            const val KEY_NAMELESS_COLUMN = 0
        }
    }

    companion object {

        @JvmStatic
        fun getInfo(clientId: Int?): List<Item> {
            // A null client yields an empty list without touching the database.
            if (clientId == null) return emptyList()

            val infoMapper = InfoDocumentsInfoMapper(clientId)
            PersistentFacade.getInstance().execQuery(infoMapper)

            // Runs one attribute lookup and one content query per document, filling each Item's
            // table in place.
            infoMapper.list.forEach {
                val docTypeAttributes = PersistentFacade.getInstance().getCollection(Attribute::class.java, DbOperations.getAttributesToMerchendise(it.docTypeId))

                val contentMapper = InfoDocumentsContentMapper(docTypeAttributes, it.docId)
                PersistentFacade.getInstance().execQuery(contentMapper)
                it.table = contentMapper.getTable()
            }

            return infoMapper.list
        }
    }
}
