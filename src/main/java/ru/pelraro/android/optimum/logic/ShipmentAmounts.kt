/*
 * Presents a shipment's remaining quantities as a read-only Storage. They are loaded once, at
 * construction, by a query keyed on the master document's and the shipment's ids and agent ids.
 * Reads use the in-memory map, and changes are ignored.
 */
package ru.pelraro.android.optimum.logic

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import ru.pelraro.android.optimum.database.persistent.DbOperation
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.database.persistent.QueryMapper
import ru.pelraro.android.optimum.logic.docs.Shipment
import ru.pelraro.android.optimum.logic.persistent.fetchRemainingQuantitiesForShipment
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode

class ShipmentAmounts(doc: Shipment) : Storage {

    private val amounts = fetchAmounts(doc)

    /**
     * Computed on first use. It is true when no product has a positive amount, including when
     * nothing was loaded.
     */
    private val isEmptyLazy: Boolean by lazy {
        amounts.values.none { it > 0 }
    }

    override fun id(): Int = -1
    override fun name(): String = "ShipmentAmounts"

    override fun amount(productId: Int): Double {
        // Products missing from the query result report 0.0.
        return amounts[productId] ?: 0.0
    }

    override fun contains(productId: Int): Boolean {
        // Returns true even for products whose remaining amount is zero or below.
        return productId in amounts.keys
    }

    override fun match(node: ProductTreeNode): Boolean {
        val objId = node.data.objectId()
        // A node matches only if its object dictionary id is 1 and its id is in the map.
        return objId.dictId.toInt() == 1 && contains(objId.id)
    }

    override fun changeAmount(productId: Int, delta: Double) {}

    fun isEmpty(): Boolean = isEmptyLazy

    private fun fetchAmounts(doc: Shipment): Map<Int, Double> {
        val result = mutableMapOf<Int, Double>()

        val cache = object : QueryMapper() {
            override fun handleRecord(c: Cursor, db: SQLiteDatabase?): Boolean {
                val productId = c.getInt(0)
                val amount = c.getDouble(1)
                // A repeated product id overwrites the earlier amount, so the last row wins.
                result[productId] = amount
                return true
            }

            override fun getQuery(): DbOperation {
                return fetchRemainingQuantitiesForShipment(
                        doc.master().id.id(),
                        doc.master().id.agentId(),
                        doc.id.id(),
                        doc.id.agentId()
                )
            }
        }
        PersistentFacade.getInstance().execQuery(cache)

        return result
    }
}
