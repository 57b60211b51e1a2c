package ru.pelraro.android.optimum.logic.tradeconditions.object;

import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.docs.Document;

/**
 * Matches on attributes of the client's owner; the client and owner must both exist.
 */
public class OwnerAttributeValueEquality extends AttributeValueEquality {

	public static final int TYPE_ID = 2830002;
	
	@Override
	protected IAttributesCollection<AttributeKey> attributes(Document doc) {
		return doc.getClient().getOwner().attributes();
	}

}
