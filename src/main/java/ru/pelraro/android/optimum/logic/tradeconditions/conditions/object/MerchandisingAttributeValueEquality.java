/*
 * Attribute-equality condition that reads the subject's document attributes, so with a
 * ConditionSubjectClient, which returns null there, it has no attributes to compare.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.conditions.object;

import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.IConditionSubject;

public class MerchandisingAttributeValueEquality extends AttributeValueEquality {
	public static final int TYPE_ID = 2830012;
	
	@Override
	protected IAttributesCollection<AttributeKey> attributes(
			IConditionSubject subject) {
		return subject.getDocumentAttributes();
	}
}
