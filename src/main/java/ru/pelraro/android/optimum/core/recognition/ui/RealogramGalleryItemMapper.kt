/*
 * Loads gallery items for the given guids as soon as it is constructed, by passing itself to the
 * database facade along with the operation built from those guids. Each cursor row handled by
 * handleRecord adds one photo to the item keyed by the row's integer id and records the row's
 * guid. Items therefore keep first-seen order, and guids keep row order. The list getter then lays
 * all items' photos out as one continuous sequence.
 */
package ru.pelraro.android.optimum.core.recognition.ui

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import ru.pelraro.android.optimum.database.persistent.DbOperation
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.database.persistent.QueryMapper
import ru.pelraro.android.optimum.logic.recognition.RecognitionDbOperations

class RealogramGalleryItemMapper(guids: List<String>) : QueryMapper() {

    private val dbo: DbOperation

    private val map: MutableMap<Int, RealogramGalleryItem>

    private val guidsOrderedList: ArrayList<String>

    val guids: List<String>
        get() = guidsOrderedList

    /**
     * The map and guid list are assigned before execQuery runs because handleRecord writes to both
     * of them.
     */
    init {
        dbo = RecognitionDbOperations.getRealogramGalleryItems(guids)
        map = LinkedHashMap()
        guidsOrderedList = ArrayList()
        val db = PersistentFacade.getInstance()
        db.execQuery(this)
    }

    val list: List<RealogramGalleryItem>
        get() {
            val list = map.values.toList()

            // Each item starts where the photos of the previous items end
            var position = 0
            for (galleryItem in list) {
                galleryItem.startPosition = position
                position += galleryItem.photos.size
            }

            return list
        }

    override fun getQuery(): DbOperation {
        return dbo
    }

    override fun handleRecord(c: Cursor, db: SQLiteDatabase?): Boolean {
        val id = c.getInt(0)

        // Store title, store guid and version are read only from the first row of each id; later
        // rows with the same id only add their photo.
        var galleryItem: RealogramGalleryItem? = map[id]
        if (galleryItem == null) {
            val storeTitle = c.getString(1)
            val storeGuid = c.getString(2)
            val version = c.getInt(3)
            galleryItem = RealogramGalleryItem(storeTitle, storeGuid, version)
            map[id] = galleryItem
        }

        val photoPath = c.getString(5)
        galleryItem.addPhoto(photoPath)

        val guid = c.getString(4)
        guidsOrderedList.add(guid)
        return true
    }
}
