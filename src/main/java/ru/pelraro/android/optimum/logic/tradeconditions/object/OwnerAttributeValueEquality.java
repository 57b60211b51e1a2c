package ru.pelraro.android.optimum.logic.tradeconditions.object;

import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.docs.Document;

/**
 * Matches on attributes of the client's owner; a document without a client fails the check,
 * and the owner must exist.
 */
public class OwnerAttributeValueEquality extends AttributeValueEquality {

	public static final int TYPE_ID = 2830002;
	
	@Override
	protected IAttributesCollection<AttributeKey> attributes(Document doc) {
		if (doc.getClient() == null) {
			return null;
		}
		return doc.getClient().getOwner().attributes();
	}

}
