/*
 * Condition met when the subject's agent id equals the configured object id.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.conditions.object;

import ru.pelraro.android.optimum.logic.tradeconditions.conditions.IConditionSubject;

/**
 * Agent equality condition.
 */
public class AgentEquality extends PersonEquality {
	
	/**
	 * Type identifier.
	 */
	public static final int TYPE_ID = 2830003;
	
	@Override
	protected int personId(final IConditionSubject subject) {
		// The inherited check compares this value with _objectId.
		return subject.getAgentId();
	}
}
