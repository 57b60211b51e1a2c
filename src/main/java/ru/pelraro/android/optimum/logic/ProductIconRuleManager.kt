/*
 * Works out which product icon rules apply to a document and preloads a map from product id to
 * icon path. The constructor loads rules matching the document's client, gethId, agent and type,
 * and drops those whose check fails. It then runs one query for the products of the remaining
 * rules and fills the map through the nested mapper. Later lookups read only that map.
 */
package ru.pelraro.android.optimum.logic

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import ru.pelraro.android.optimum.database.persistent.DbOperation
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.database.persistent.QueryMapper
import ru.pelraro.android.optimum.logic.common.Attributes
import ru.pelraro.android.optimum.logic.docs.Document
import ru.pelraro.android.optimum.logic.log.Logger
import ru.pelraro.android.optimum.logic.persistent.DbOperations
import ru.pelraro.android.optimum.logic.prefs.PathManager
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem
import ru.pelraro.android.optimum.logic.tradeconditions.ProductIconRule

class ProductIconRuleManager(doc: Document) {

    private var rules: ArrayList<ProductIconRule>
    /**
     * Declared before the init block, so it already exists when the constructor fills it.
     */
    private val cache = HashMap<Int, String>()

    init {
        val t1 = System.currentTimeMillis()
        // condition factor type ids mapped to the document's values
        val (names, values) = mapOf(
            Attributes.Value.DISCOBJ_CLIENT to doc.client.id(),
            Attributes.Value.DISCOBJ_MASTER to doc.client.gethId(),
            Attributes.Value.DISCOBJ_AGENT to doc.agent.id(),
            Attributes.Value.DISCOBJ_DOCTYPE to doc.type
        ).toList().unzip()

        rules = PersistentFacade.getInstance().getCollection(
            ProductIconRule::class.java,
            DbOperations.getProductsColoringRules(values, names, doc.id.ownerDistId())
        ) ?: arrayListOf()
        rules.removeAll { !it.check(doc, null) }

        if (rules.isNotEmpty()) {
            val t2 = System.currentTimeMillis()
            val ids = rules.map { it.id() }
            // Creating the mapper runs its query at once and writes into cache. The instance
            // itself is not kept.
            Cache(ids, cache)
            val t3 = System.currentTimeMillis()
            Logger.info(
                TAG,
                "Loaded into cache: ${cache.size}. " +
                        "Time elapsed: ${t2 - t1} ms for rules, ${t3 - t2} ms for cache"
            )
        }
    }

    /**
     * Returns null for products with no cached icon; otherwise it resolves the stored path.
     */
    fun getIcon(item: ProductTreeItem) = cache[item.id()]?.let { PathManager.getFullPath(it) }

    private class Cache(private val ruleIds: List<Int>, private val cache: HashMap<Int, String>) : QueryMapper() {
        init {
            PersistentFacade.getInstance().execQuery(this)
        }

        override fun getQuery(): DbOperation {
            return DbOperations.getProductIconRulesProducts(ruleIds)
        }

        override fun handleRecord(c: Cursor, db: SQLiteDatabase?): Boolean {
            val productId = c.getInt(0)
            // When several rules cover one product, the first record returned wins and later ones
            // are skipped.
            if (productId in cache.keys) return true

            cache[productId] = c.getString(1)
            return true
        }
    }

    companion object {
        private const val TAG = "ProductIconRuleManager"
    }
}
