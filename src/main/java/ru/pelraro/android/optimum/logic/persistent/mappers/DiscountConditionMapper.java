/*
 * Hierarchy mapper that registers DiscountRule as the only type of its hierarchy, passing "Type"
 * and "TYPE" to HierarchyMapper just as the value-condition mapper in ConditionsMapper does.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.persistent.HierarchyMapper;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentHierarchy;
import ru.pelraro.android.optimum.logic.tradeconditions.discounts.DiscountRule;

@PersistentHierarchy(types =
{ DiscountRule.class })
public class DiscountConditionMapper extends
		HierarchyMapper<DiscountRule> {

	public DiscountConditionMapper() throws SecurityException,
			NoSuchMethodException, InvalidClassException,
			IllegalArgumentException, NoSuchFieldException,
			IllegalAccessException {
		super("Type", "TYPE");
	}
}
