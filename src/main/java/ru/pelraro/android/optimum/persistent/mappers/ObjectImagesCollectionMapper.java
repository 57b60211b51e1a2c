/*
 * Loads all images attached to one object, identified by an ObjId, into an ObjectImagesCollection.
 * The query selects DS_ObjectsImages rows for two fixed AttrID values and the object's DictId and
 * Id. fetchObject lets the base mapper build the collection from the current row, then
 * materializes an ObjectImage from that row and every following one.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.common.ObjId;
import ru.pelraro.android.optimum.logic.ObjectImage;
import ru.pelraro.android.optimum.logic.ObjectImagesCollection;
import ru.pelraro.android.optimum.persistent.Materializer;
import ru.pelraro.android.optimum.persistent.ReflectionMapper;

public class ObjectImagesCollectionMapper extends ReflectionMapper<ObjectImagesCollection>
{
	public ObjectImagesCollectionMapper()
	  throws SecurityException, NoSuchMethodException, InvalidClassException {
		super();
	}

	private Materializer _items = new Materializer(ObjectImage.class);
	
	@Override
	public ObjectImagesCollection fetchObject(Cursor cursor, SQLiteDatabase db) {

	    ObjectImagesCollection collection = super.fetchObject(cursor, db);

	    do {
			ObjectImage item = (ObjectImage)_items.materializeInstance(cursor);								           
			
	    	// The loop starts at the current row and runs until moveToNext fails, so it consumes
	    	// the rest of the cursor.
	    	collection.set(item);    		
	    } while (cursor.moveToNext());

	    return collection;
	}	
	
	@Override
	protected Object[] getParameters(Object masterObj) {
	    ObjId id = (ObjId)masterObj;
	    
		// The order must follow the placeholders: the two AttrID values first, then DictId and Id.
		// masterObj must be an ObjId or the cast throws.
		return new Object[] {
				822, 1558, id.getDictId(), id.getId()};
	}
	
	@Override
	protected String getFetchQuery() {
	    StringBuilder sb = new StringBuilder();
	    
	    sb.append("SELECT AttrID, Comment, RecordID, ObjectImageFileName ");
	    sb.append("FROM DS_ObjectsImages ");
	    sb.append("WHERE AttrID in (?, ?) AND DictId = ? AND Id = ?");

	    return sb.toString();
	}
}
