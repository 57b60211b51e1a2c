/*
 * Filters product tree nodes against a set of object ids filled once at construction. The init
 * block runs a query for follower products of the given follower types, and the nested mapper adds
 * each row's first two integer columns as one ObjId to the shared cache. match accepts only ids in
 * that set, so when the query returns no rows every node is rejected.
 */
package ru.pelraro.android.optimum.logic.productfilter

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import ru.pelraro.android.optimum.common.token.ObjId
import ru.pelraro.android.optimum.database.persistent.DbOperation
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.database.persistent.QueryMapper
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode
import ru.pelraro.android.optimum.logic.recognition.RecognitionDbOperations

class RecognitionFollowersProductsFilter(followerTypes: List<Int>): IProductFilter {
    private val cache: HashSet<ObjId> = hashSetOf()

    override fun match(obj: ProductTreeNode): Boolean {
        return cache.contains(obj.data.objectId())
    }

    private class Mapper(private val followerTypes: List<Int>, private val cache: HashSet<ObjId>)
        : QueryMapper() {

        override fun getQuery(): DbOperation =
                RecognitionDbOperations.getFollowersProducts(followerTypes)

        /**
         * Each row becomes one ObjId; repeated rows add nothing new to the set.
         */
        override fun handleRecord(c: Cursor, db: SQLiteDatabase?): Boolean {
            cache.add(ObjId(c.getInt(0), c.getInt(1)))
            return true;
        }

        fun run() {
            PersistentFacade.getInstance().execQuery(this)
        }

    }

    /**
     * Must stay below the cache declaration, since initializers and init blocks run in textual
     * order and the mapper writes into that set.
     */
    init {
        Mapper(followerTypes, cache).run()
    }

    companion object {

        @JvmStatic
        fun create(followerTypes: List<Int>): RecognitionFollowersProductsFilter {
            return RecognitionFollowersProductsFilter(followerTypes)
        }
    }
}
