/*
 * Attribute-value condition that reads the document client's attributes, as the client variant
 * does. With no client the collection is null and check returns false.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.object;

import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.docs.Document;

public class EntityAttributeValueEquality extends AttributeValueEquality {

	public static final int TYPE_ID = 2830007;
	
	@Override
	protected IAttributesCollection<AttributeKey> attributes(Document doc) {
		if (doc.getClient() == null) {
			return null;
		}
		return doc.getClient().attributes();
	}

}
