/*
 * Caches product barcodes per ObjId in a process-wide map, loading each one from the persistent
 * store on first request; clearCache empties the map so later lookups query the store again.
 */
package ru.pelraro.android.optimum.core.util

import ru.pelraro.android.optimum.common.token.ObjId
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.logic.recognition.RecognitionDbOperations

object BarcodeCache {
    private val cache = HashMap<ObjId, String?>()

    @JvmStatic
    fun getBarcode(objId: ObjId): String? {
        return cache.getOrPut(objId) {
            PersistentFacade.getInstance().getSingle(String::class.java,
                    RecognitionDbOperations.getProductBarcode(objId.dictId, objId.id))
        }
    }

    @JvmStatic
    fun clearCache() {
        cache.clear()
    }
}
