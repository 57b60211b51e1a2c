/*
 * Rule type 40000072 with conditions loaded from restriction-rule queries by id and no condition
 * objects; its Flags column decides whether the restriction is optional.
 */
package ru.pelraro.android.optimum.logic.tradeconditions;

import java.util.List;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.Condition;

public final class RestrictionRule extends Rule<ConditionObject> {
	
	public static int TYPE_ID = 40000072;
	
	@DatabaseField(name = "Flags")
	private int _flag;
	
	/**
	 * Example: flags 34 contain bit 32, so isOptional is true, while flags 2 do not.
	 */
	private final static int kOptionalFlag = 32;

	@Override
	protected List<Condition> getConditions(int id) {
		return PersistentFacade.getInstance().getCollection(
				Condition.class,
				DbOperations.getRestrictionRuleConditions(id));
	}
	
	@Override
	protected List<ConditionObject> getConditionObjects(int id) {
		// Returns null, not an empty list.
		return null;
	}
	
	public boolean isOptional(){
		return (_flag & kOptionalFlag) > 0;
	}

    @Override
    public String name() {
        return null;
    }
}
