/*
 * Static loaders that fetch ObjectImage rows through DbOperations queries and wrap them in an
 * ObjectImagesCollection, plus a QueryMapper that builds a map from dictionary-1 objects to one
 * image file name each. The ObjId loader falls back to attribute IDs 822 and 1558 when none are
 * given, while the record-ID loader passes its attribute list on unchanged.
 */
package ru.pelraro.android.optimum.logic;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class ObjectsImages {

	/**
	 * Фотографии для указанного элемента.
	 * По умолчанию возвращает фото для атрибутов 822 и 1558.
	 */
	public static ObjectImagesCollection getObjectImagesCollection(ObjId objId, int[] attrIds) {

		int[] properAttrIds = attrIds;
		
		// A null array and an empty array both select the default pair 822 and 1558.
		if (attrIds == null || attrIds.length == 0) {
			properAttrIds = new int[] { 822, 1558 };
		}
		
		DbOperation dbOper = DbOperations.getObjectImages(objId, properAttrIds);
		ArrayList<ObjectImage> _items =  PersistentFacade.getInstance().getCollection(ObjectImage.class, dbOper);
		return new ObjectImagesCollection(_items);
	}

	/**
	 * Фотографии для указанной записи с заданными атрибутами.
	 */
	public static ObjectImagesCollection getObjectImagesCollection(int recordId, int[] attrIds) {

		// No default here: attrIds goes to the query as given, null included.
		DbOperation dbOper = DbOperations.getObjectImages(recordId, attrIds);
		ArrayList<ObjectImage> _items =  PersistentFacade.getInstance().getCollection(ObjectImage.class, dbOper);
		return new ObjectImagesCollection(_items);
	}

	public static ObjectImagesCollection getObjectImagesCollection(ObjId objId) {
		return getObjectImagesCollection(objId, null);
	}


	/**
	 * File name of the first product photo (attributes 822 and 1558) of every product.
	 */
	public static class ObjectsImagesCache extends QueryMapper {

		private final HashMap<ObjId, String> _imageCache = new HashMap<ObjId, String>();

		public HashMap<ObjId, String> getImageCache() {
			return _imageCache;
		}

		@Override
		protected DbOperation getQuery() {
			// Rows are limited to dictionary 1 and attributes 822 and 1558, ordered by attribute
			// sort and then by image sort, which decides which file handleRecord keeps first.
			DbOperation op = new DbOperation("SELECT oi.DictId, oi.Id, oi.ObjectImageFileName "
					+ "FROM DS_ObjectsImages oi LEFT JOIN DS_Attributes a ON oi.AttrID = a.AttrID "
					+ "WHERE oi.DictId = ? ", 1);
			op.addIn(" AND oi.AttrID ", new int[] { 822, 1558 });
			op.addText(" ORDER BY a.Sort, oi.Sort");
			return op;
		}

		@Override
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
			ObjId objId = new ObjId(cursor.getInt(0), cursor.getInt(1));
			// Keeps only the first file name seen for each ObjId; later rows for the same object
			// are ignored, which is why the query order matters.
			if (!_imageCache.containsKey(objId))
				_imageCache.put(objId, cursor.getString(2));
			return true;
		}
	}

	/**
	 * Loads ObjectImage rows from the printing-font query and returns the list straight from
	 * PersistentFacade, without the file-exists check of ObjectImagesCollection.add.
	 */
	public static ArrayList<ObjectImage> getPrintingFont() {
		DbOperation dbOper = DbOperations.getPrintingFont();
		return PersistentFacade.getInstance().getCollection(ObjectImage.class, dbOper);
	}
}
