/*
 * Converts PhotosCompressionQueue rows to objects in fetchObject and writes objects into
 * temp_PhotosCompressionQueue in put; it supplies no parameters or fetch query.
 */
package ru.pelraro.android.optimum.logic.recognition.mappers

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import ru.pelraro.android.optimum.database.persistent.DbMapper
import ru.pelraro.android.optimum.logic.recognition.PhotosCompressionQueue

class PhotosCompressionQueueMapper : DbMapper<PhotosCompressionQueue>() {
	override fun fetchObject(c: Cursor, db: SQLiteDatabase?): PhotosCompressionQueue {
		// Reads by column position, so the query must return the path first and the quality
		// second.
		return PhotosCompressionQueue(
			c.getString(0),
			c.getInt(1)
		)
	}

	override fun getParameters(obj: Any?): Array<Any?>? {
		return null
	}

	override fun getFetchQuery(): String? {
		return null
	}

	override fun put(db: SQLiteDatabase, obj: PhotosCompressionQueue, id: Any?) {
		// REPLACE overwrites a conflicting row instead of failing; the id argument is ignored.
		val insert = db.compileStatement("REPLACE INTO temp_PhotosCompressionQueue  (FileName, Quality) VALUES (?, ?)")
		insert.bindString(1, obj.localPath)
		insert.bindLong(2, obj.quality.toLong())
		insert.execute()
		insert.close()
	}
}
