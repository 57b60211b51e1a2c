/*
 * Holds one price-control entry for a realogram: a GUID, the recognized point, its price tag, a
 * visibility flag and a product image found when the entry is built. The image comes from
 * loadProductIcon, which picks the first image of the object whose file exists on disk.
 */
package ru.pelraro.android.optimum.logic.recognition;

import java.io.File;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.logic.ObjectImage;
import ru.pelraro.android.optimum.logic.ObjectImagesCollection;
import ru.pelraro.android.optimum.logic.ObjectsImages;
import ru.pelraro.android.optimum.logic.recognition.mappers.RealogramPriceTagPoint;

public class PriceControlAction {
	
	public static final int STATE_NEW = 0;
	public static final int STATE_FIXED = 1;
	public static final int STATE_PRINTED = 2;
	public static final int STATE_DENIED = 3;	
	
	private final String guid;
	private final RealogramPoint point;
	private final RealogramPriceTagPoint priceTag;
	private final ObjectImage image;
	private final boolean isVisible;	
	/**
	 * Starts false and can only be set to true through markAsEmpty; nothing resets it.
	 */
	private boolean isEmpty = false; 
	
	public PriceControlAction(String guid, RealogramPoint object, RealogramPriceTagPoint priceTag, boolean isvisible) {
		this.guid = guid;
		point = object;
		this.priceTag =  priceTag;
		// The image is looked up once here; if no file is found, getImage returns null for the
		// life of the object.
		image = loadProductIcon(
				1,
				object.getAutoID());
		isVisible = isvisible;
	}	

	public String getGuid() {
		return guid;
	}

	public RealogramPoint getPoint() {
		return point;
	}

	public RealogramPriceTagPoint getPriceTag() {
		return priceTag;
	}

	public ObjectImage getImage() {
		return image;
	}
	
	/**
	 * Returns null both when the object has no image collection and when none of its image files
	 * exists.
	 */
	public static ObjectImage loadProductIcon(int objType, int oid) {

		ObjectImagesCollection collection = ObjectsImages
				.getObjectImagesCollection(new ObjId(objType, oid));
		if (collection != null) {
			for (ObjectImage img : collection.getAllItems()) {
				File file = new File(img.getFullFileName());
				if (file.exists()) {
					return img;
				}
			}
		}
		return null;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public boolean isEmpty() {
		return isEmpty ;
	}
	
	public void markAsEmpty() {
		isEmpty = true;
	}	
}
