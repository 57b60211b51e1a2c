/*
 * Attribute-value condition over the document client's attributes. A document with no client
 * yields a null collection, so the inherited check returns false.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.object;

import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.docs.Document;

public class ClientAttributeValueEquality extends AttributeValueEquality {

	public static final int TYPE_ID = 2830001;
	
	@Override
	protected IAttributesCollection<AttributeKey> attributes(Document doc) {
		if (doc.getClient() == null) {
			return null;
		}
		return doc.getClient().attributes();
	}

}
