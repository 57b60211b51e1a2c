/*
 * Condition met only when the subject's document type id equals the configured object id.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.conditions.object;

import ru.pelraro.android.optimum.logic.tradeconditions.conditions.IConditionSubject;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.ObjectEquality;

/**
 * Document type equality checker.
 */
public class DocumentTypeEquality extends ObjectEquality {
	
	/**
	 * Type identifier.
	 */
	public static final int TYPE_ID = 2830013;

	@Override
	public boolean checkCondition(IConditionSubject subject) {
		// A single equality test, and nothing else about the subject is read.
		return _objectId == subject.getDocumentTypeId();
	}
	
}
