/*
 * Condition met only when the subject's payment type id equals the configured object id.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.conditions.object;

import ru.pelraro.android.optimum.logic.tradeconditions.conditions.IConditionSubject;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.ObjectEquality;

/**
 * Payment equality checker.
 */
public class PaymentTypeEquality extends ObjectEquality {

	/**
	 * Type identifier.
	 */
	public static final int TYPE_ID = 2830006;

	@Override
	public boolean checkCondition(IConditionSubject subject) {
		// A single equality test, and nothing else about the subject is read.
		return subject.getPaymentTypeId() == _objectId;
	}
}
