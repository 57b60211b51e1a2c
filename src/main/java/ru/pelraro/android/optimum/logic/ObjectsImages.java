package ru.pelraro.android.optimum.logic;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class ObjectsImages {

	/**
	 * Фотографии для указанного элемента.
	 * По умолчанию возвращает фото для атрибутов 822 и 1558.
	 */
	public static ObjectImagesCollection getObjectImagesCollection(ObjId objId, int[] attrIds) {

		// Falls back to attributes 822 and 1558 when no attribute ids are given; there is no
		// fallback for the record-id overload.
		int[] properAttrIds = attrIds;
		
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

		// attrIds is passed to the query unchanged, including when it is null or empty.
		DbOperation dbOper = DbOperations.getObjectImages(recordId, attrIds);
		ArrayList<ObjectImage> _items =  PersistentFacade.getInstance().getCollection(ObjectImage.class, dbOper);
		return new ObjectImagesCollection(_items);
	}

	public static ObjectImagesCollection getObjectImagesCollection(ObjId objId) {
		return getObjectImagesCollection(objId, null);
	}


	/**
	 * Loads font files as ObjectImage rows and returns them without a file-exists check.
	 */
	public static ArrayList<ObjectImage> getPrintingFont() {
		DbOperation dbOper = DbOperations.getPrintingFont();
		ArrayList<ObjectImage> arrayImages = PersistentFacade.getInstance().getCollection(ObjectImage.class, dbOper);
		return arrayImages;
	}
}
