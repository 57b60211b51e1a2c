/*
 * Holds a photo path and quality queued for compression; save stores it through
 * PersistentFacade.put, load reads the PhotosCompressionQueue table by ROWID and remove deletes
 * rows by FileName.
 */
package ru.pelraro.android.optimum.logic.recognition

import ru.pelraro.android.optimum.database.persistent.DbOperation
import ru.pelraro.android.optimum.database.persistent.PersistentFacade

data class PhotosCompressionQueue(

	val localPath: String,
	val quality : Int
) {

	/**
	 * Добавить в очередь, в таблицу временных записей
	 */
	fun save() {
		addTemp(this)
	}

	companion object {

		@JvmStatic
		fun load(): List<PhotosCompressionQueue> {
			val facade = PersistentFacade.getInstance()
			// A null collection from the facade becomes an empty list, so load never returns null.
			facade.getCollection(PhotosCompressionQueue::class.java,
					DbOperation("SELECT * FROM PhotosCompressionQueue " + "ORDER BY ROWID")
			)?.let {
				return it
			} ?: run {
				return emptyList()
			}
		}

		/**
		 * Добавить с сохранением во временную таблицу в бд
		 */
		@JvmStatic
		fun addTemp(item: PhotosCompressionQueue) {
			val facade = PersistentFacade.getInstance()
			facade.put(item, null)
		}

		@JvmStatic
		fun remove(path: String) {
			// Deletes every row whose FileName equals path, whatever its quality.
			PersistentFacade.getInstance().query(DbOperation("DELETE FROM PhotosCompressionQueue " + "WHERE FileName = ?", path))
		}
	}
}
