/*
 * Caches attributes by id and loads each one from persistent storage the first time it is
 * requested; clearCache empties the cache.
 */
package ru.pelraro.android.optimum.logic

import ru.pelraro.android.optimum.database.persistent.PersistentFacade

object AttributeCache {
    private val map: MutableMap<Int, Attribute> = mutableMapOf()

    @JvmStatic
    fun clearCache() {
        map.clear()
    }

    @JvmStatic
    fun getAttribute(attrId: Int): Attribute? {
        // When storage has no attribute for the id, getAttribute itself returns null, so nothing
        // is cached and later calls query storage again.
        return map.getOrPut(attrId) {
            PersistentFacade.getInstance().get(
                Attribute::class.java,
                attrId
            )
                ?: return null
        }
    }
}
