/*
 * Attribute-value condition that reads the configured attribute from the document's agent and
 * matches the stored object id against that attribute's values.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.object;

import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.docs.Document;

public class AgentAttributeValueEquality extends AttributeValueEquality {

	public static final int TYPE_ID = 2830003;
	
	@Override
	protected IAttributesCollection<AttributeKey> attributes(Document doc) {
		return doc.getAgent().attributes();
	}

}
