/*
 * Attribute-value condition over the attributes of the document's type, reached through
 * doc.type(), checking the configured attribute for the stored object id.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.object;

import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.docs.Document;

public class DocumentTypeAttributeValueEquality extends AttributeValueEquality {

	public static final int TYPE_ID = 2830013;

	@Override
	protected IAttributesCollection<AttributeKey> attributes(Document doc) {
		return doc.type().attributes();
	}

}
