/*
 * A used action: how many times it applied, and its conditions.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.conditions;

import java.util.List;

public interface IConditionUsed {
	int getActionUseCount();
	List<Condition> getConditions();
}
