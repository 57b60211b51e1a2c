/*
 * Condition met only when the subject's price list id equals the configured object id.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.conditions.object;

import ru.pelraro.android.optimum.logic.tradeconditions.conditions.IConditionSubject;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.ObjectEquality;

/**
 * Price list equality condition.
 */
public class PriceListEquality extends ObjectEquality {

	/**
	 * Type identifier.
	 */
	public static final int TYPE_ID = 2830005;

	@Override
	public boolean checkCondition(IConditionSubject subject) {
		// A single equality test, and nothing else about the subject is read.
		return subject.getPriceListId() == _objectId;
	}
}
