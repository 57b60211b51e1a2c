/*
 * Filters product tree nodes against a set of object ids filled once at construction. The init
 * block runs a query for follower products of the given document type's id, and the nested mapper
 * adds each row's first two integer columns as one ObjId to the shared cache. match then tests
 * membership, except that an empty cache accepts every node, so a document type with no follower
 * products filters nothing.
 */
package ru.pelraro.android.optimum.logic.productfilter

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import kotlin.collections.listOf

import ru.pelraro.android.optimum.common.token.ObjId
import ru.pelraro.android.optimum.database.persistent.DbOperation
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.database.persistent.QueryMapper
import ru.pelraro.android.optimum.logic.DocumentType
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode
import ru.pelraro.android.optimum.logic.recognition.RecognitionDbOperations

class MerFollowersProductsFilter(docType: DocumentType) : IProductFilter {
    /**
     * Filled only by the mapper in init and only read afterwards by match.
     */
    private val cache: HashSet<ObjId> = hashSetOf()

    override fun match(obj: ProductTreeNode): Boolean {
        return cache.isEmpty() || cache.contains(obj.data.objectId())
    }

    private class Mapper(private val docTypeId: Int,
                         private val cache: HashSet<ObjId>) : QueryMapper() {

        override fun getQuery(): DbOperation =
                RecognitionDbOperations.getFollowersProducts(listOf(docTypeId))

        override fun handleRecord(c: Cursor, db: SQLiteDatabase?): Boolean {
            // Duplicate rows collapse into one entry because the cache is a set.
            cache.add(ObjId(c.getInt(0), c.getInt(1)))
            return true;
        }

        fun run() {
            PersistentFacade.getInstance().execQuery(this)
        }

    }

    /**
     * Must stay below the cache declaration: Kotlin runs property initializers and init blocks in
     * textual order, so the set has to exist before the query fills it.
     */
    init {
        Mapper(docType.id(), cache).run()
    }

    companion object {

        @JvmStatic
        fun create(docType: DocumentType): MerFollowersProductsFilter {
            return MerFollowersProductsFilter(docType)
        }
    }
}
