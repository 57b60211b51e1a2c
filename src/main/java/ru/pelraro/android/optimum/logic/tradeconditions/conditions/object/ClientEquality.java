/*
 * Condition met when the subject's client id equals the configured object id.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.conditions.object;

import ru.pelraro.android.optimum.logic.tradeconditions.conditions.IConditionSubject;

/**
 * Client equality condition.
 */
public final class ClientEquality extends PersonEquality {

	/**
	 * Type identifier.
	 */
	public static final int TYPE_ID = 2830001;
	
	@Override
	protected int personId(final IConditionSubject subject) {	
		// The inherited check compares this value with _objectId.
		return subject.getClientId();
	}
}
