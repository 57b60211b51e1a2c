/*
 * Variant of the document attribute-equality condition with its own TYPE_ID. Both overrides only
 * forward to the parent, so attribute lookup and description text are the same as in
 * DocumentAttributeValueEquality.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.conditions.object;

import android.content.Context;

import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.IConditionSubject;

public class DocumentAttributeValueEqualityYetAnother extends
		DocumentAttributeValueEquality {
    public static final int TYPE_ID = 40000093;

	@Override
	protected IAttributesCollection<AttributeKey> attributes(
			IConditionSubject subject) {
		return super.attributes(subject);
	}

	@Override
	protected String getTextDescriptionObject(Context context) {
		return super.getTextDescriptionObject(context);
	}
}
