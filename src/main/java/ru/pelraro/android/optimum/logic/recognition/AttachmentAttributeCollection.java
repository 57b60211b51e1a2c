/*
 * An attribute collection whose entries() hands out the base class's persistent iterator while
 * holding this instance's lock. It can also drop a value by attribute id.
 */
package ru.pelraro.android.optimum.logic.recognition;

import java.util.Iterator;

import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributesKeyCollection;
import ru.pelraro.android.optimum.logic.IAttributesCollection;

public class AttachmentAttributeCollection extends AttributesKeyCollection {

	@Override
	synchronized
	public Iterator<IAttributesCollection.Item<AttributeKey>> entries() {
		return getPersistentIterator();
	}

	/**
	 * Удаляет значение атрибута attrId, если оно есть.
	 */
	public void remove(int attrId) {
		// When no key exists for attrId, nothing is removed.
		AttributeKey key = findAttributeKey(attrId);
		if (key != null)
			remove(key);
	}
}
