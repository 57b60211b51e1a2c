/*
 * Maps stored discount rules for the hierarchy of DiscountRule and DiscountRulesGroup. The
 * constructor gives the base mapper the "Type" column and the "TYPE" field name, and the
 * reflection behind that step can throw the declared exceptions.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.logic.tradeconditions.discounts.DiscountRule;
import ru.pelraro.android.optimum.logic.tradeconditions.discounts.DiscountRulesGroup;
import ru.pelraro.android.optimum.persistent.HierarchyMapper;
import ru.pelraro.android.optimum.persistent.reflect.PersistentHierarchy;

@PersistentHierarchy(
        types = {
                DiscountRule.class,
                DiscountRulesGroup.class,
        })
public class DiscountConditionMapper extends HierarchyMapper<DiscountRule> {

    public DiscountConditionMapper()
            throws SecurityException, NoSuchMethodException,
            InvalidClassException, IllegalArgumentException,
            NoSuchFieldException, IllegalAccessException {
        super("Type", "TYPE");
    }

}
