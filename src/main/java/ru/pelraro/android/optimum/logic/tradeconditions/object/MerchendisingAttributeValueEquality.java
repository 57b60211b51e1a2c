/*
 * Attribute-value condition over the attribute collection of an items document, checking the
 * configured attribute for the stored object id.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.object;

import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;

public class MerchendisingAttributeValueEquality extends AttributeValueEquality {

	public static final int TYPE_ID = 2830012;
	
	@Override
	protected IAttributesCollection<AttributeKey> attributes(Document doc) {
		// The cast has no type test, so the document must be an ItemsDocument; any other Document
		// throws ClassCastException here.
		ItemsDocument merch = (ItemsDocument)doc;

		return merch.getAttributes();
	}

}
