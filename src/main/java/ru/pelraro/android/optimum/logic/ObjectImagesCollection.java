/*
 * List of ObjectImage entries with lookups for the first entry and the first default-attribute
 * entry. Entries given to add or addAll are kept only if their file exists at its full path, while
 * a list passed to the constructor is used as it is, unchecked.
 */
package ru.pelraro.android.optimum.logic;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class ObjectImagesCollection {

	private ArrayList<ObjectImage> _items; 

	public ObjectImagesCollection() {
		_items = new ArrayList<ObjectImage>();
	}
	
	public ObjectImagesCollection(ArrayList<ObjectImage> items) {
		_items = items;
	}

	/**
	 * @return null if there are no ObjectImages
	 */
	public ObjectImage getFirst() {
		if (_items.size() >= 1) { 
			return _items.get(0);
		}
		return null;
	}

	/**
	 * Returns the earliest entry whose attribute is ATTR_IMAGE_DEFAULT, or null when there is
	 * none.
	 */
	public ObjectImage getFirstDefault() {
		for (ObjectImage objImage : _items) {
			if (objImage.getAttrId() == Attributes.ID.ATTR_IMAGE_DEFAULT) {
				return objImage;
			}
		}		
		return null;
	}

	public int size() {
		return _items.size();
	}
	
	public void add(ObjectImage objectImage) {
		if (FileUtils.isFileExists(objectImage.getFullFileName())) {
			_items.add(objectImage);
		}
	}	
	
	public void addAll(ObjectImagesCollection objectImages) {
		if (objectImages != null) {
			for (ObjectImage objImage : objectImages.getAllItems()) {
				this.add(objImage);
			}
		}
	}	
	
	/**
	 * Returns the internal list itself, so changes to it alter this collection.
	 */
	public ArrayList<ObjectImage> getAllItems() {
		return _items;
	}
}
