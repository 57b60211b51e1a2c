/*
 * Condition met when the subject's juridical id equals the configured object id.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.conditions.object;

import ru.pelraro.android.optimum.logic.tradeconditions.conditions.IConditionSubject;

/**
 * Legal person equality condition.
 */
public class LegalPersonEquality extends PersonEquality {

	/**
	 * Type identifier.
	 */
	public static final int TYPE_ID = 2830004;
	
	/**
	 * Declared final, so subclasses cannot change where the id comes from.
	 */
	@Override
	protected final int personId(final IConditionSubject subject) {
		return subject.getJuridicalId();
	}

}
