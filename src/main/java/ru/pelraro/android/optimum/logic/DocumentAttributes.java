/*
 * Document-level attribute collection that narrows clone to its own type and serves entries
 * through the persistent iterator while holding its lock.
 */
package ru.pelraro.android.optimum.logic;

import java.util.Iterator;

public final class DocumentAttributes extends AttributesKeyCollection {
	
	@Override
	public final DocumentAttributes clone() {
		return (DocumentAttributes) super.clone();
	}
	
	@Override
	public synchronized Iterator<IAttributesCollection.Item<AttributeKey>> entries() {
		return getPersistentIterator();
	}
}
