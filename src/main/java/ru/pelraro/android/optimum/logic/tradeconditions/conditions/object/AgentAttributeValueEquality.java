/*
 * Attribute-value condition checked against the agent attribute collection of the condition
 * subject.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.conditions.object;

import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.IConditionSubject;

public class AgentAttributeValueEquality extends AttributeValueEquality {

	/**
	 * Type identifier.
	 */
	public static final int TYPE_ID = 2830003;

	@Override
	protected IAttributesCollection<AttributeKey> attributes(IConditionSubject subject) {
		// When the subject returns null here, the inherited check reports the condition as not
		// met.
		return subject.getAgentAttributes();
	}
}
