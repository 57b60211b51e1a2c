/*
 * Attribute-value condition that reads the configured attribute from the document's own attribute
 * collection and checks it for the stored object id.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.object;

import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.docs.Document;

public class DocumentAttributeValueEquality extends AttributeValueEquality {

	public static final int TYPE_ID = 2830008;
	

	@Override
	protected IAttributesCollection<AttributeKey> attributes(Document doc) {
		return doc.getAttributes();
	}
	
}
