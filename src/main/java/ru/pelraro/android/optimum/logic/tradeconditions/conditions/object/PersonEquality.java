package ru.pelraro.android.optimum.logic.tradeconditions.conditions.object;

import ru.pelraro.android.optimum.logic.tradeconditions.conditions.IConditionSubject;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.ObjectEquality;

/**
 * Person equality condition.
 */
abstract class PersonEquality extends ObjectEquality {

	/**
	 * Subclasses choose which person identifier is compared; the comparison is exact integer
	 * equality.
	 */
	@Override
	public boolean checkCondition(final IConditionSubject subject) {
		return personId(subject) == _objectId;
	}
	
	/**
	 * Retrieves the person identifier.
	 * 
	 * @param subject
	 * 		A subject with person
	 * @return
	 * 		A retrieved identifier.
	 */
	protected abstract int personId(final IConditionSubject subject);
}
