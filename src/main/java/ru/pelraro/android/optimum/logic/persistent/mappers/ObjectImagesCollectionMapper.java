/*
 * Loads every image attached to an object into one ObjectImagesCollection. The query takes two
 * fixed AttrID values plus the object's DictId and Id, ordered by Sort. Each result row is then
 * materialised as an ObjectImage and added to the collection.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.Materializer;
import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.ObjectImage;
import ru.pelraro.android.optimum.logic.ObjectImagesCollection;

/**
 * Mapper for a collection of retail object images.
 * 
 *
 */
public class ObjectImagesCollectionMapper extends ReflectionMapper<ObjectImagesCollection> {
	
	/**
	 * Built once in the constructor and reused for every row; it turns a cursor row into an
	 * ObjectImage.
	 */
	private Materializer _items;
	
	public ObjectImagesCollectionMapper() throws SecurityException,
			NoSuchMethodException, InvalidClassException {
		_items = new Materializer(ObjectImage.class);
	}
	
	@Override
	public ObjectImagesCollection fetchObject(Cursor cr, SQLiteDatabase db) {
		// The parent builds the collection from the current row. The do-while then reads that same
		// row before advancing, so the cursor must already be on a row, and it is consumed to its
		// end.
		ObjectImagesCollection collection = super.fetchObject(cr, db);
		do {
			ObjectImage item = (ObjectImage) _items.materializeInstance(cr);
			collection.add(item);
		} while (cr.moveToNext());

		return collection;
	}
	
	@Override
	protected String getFetchQuery() {
		return "SELECT AttrID, Comment, RecordID, ObjectImageFileName " +
				"FROM DS_ObjectsImages " +
				"WHERE AttrID in (?, ?) " +
				"AND DictId = ? " +
				"AND Id = ? " +
			    "ORDER BY Sort ";
	}
	
	/**
	 * The id must be an ObjId, otherwise the cast throws. The values fill the placeholders in
	 * order: two AttrID values, then DictId, then Id.
	 */
	@Override
	protected Object[] getParameters(Object id) {
		ObjId pk = (ObjId) id;
		return  new Object[] {822, 1558, 
							  pk.getDictId(), pk.getId()};
	}
}
