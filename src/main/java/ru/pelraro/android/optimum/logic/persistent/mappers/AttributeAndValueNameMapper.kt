/*
 * Looks up the attribute name and the attribute value name for one attribute value id. The query
 * runs inside the constructor, so result is ready as soon as the object exists. It stays null when
 * no row matches.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import ru.pelraro.android.optimum.database.persistent.DbOperation
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.database.persistent.QueryMapper
import ru.pelraro.android.optimum.logic.persistent.DbOperations

class AttributeAndValueNameMapper(private val attrValueId: Int) : QueryMapper() {
    /**
     * Must stay above the init block, because property initializers run in declaration order.
     * Placed below init, this line would reset result to null after the query had filled it.
     */
    var result: AttributeAndValueName? = null
        private set

    init {
        PersistentFacade.getInstance().execQuery(this)
    }

    override fun getQuery(): DbOperation {
        return DbOperations.getAttributeAndValueName(attrValueId)
    }

    /**
     * Reads only the first two columns. If several rows come back, each one overwrites result, so
     * the last row wins.
     */
    override fun handleRecord(c: Cursor, db: SQLiteDatabase?): Boolean {
        val attrName = c.getString(0)
        val attrValueName = c.getString(1)
        result = AttributeAndValueName(attrName, attrValueName)
        return true
    }

    data class AttributeAndValueName(val attrName: String, val attrValueName: String)

}
