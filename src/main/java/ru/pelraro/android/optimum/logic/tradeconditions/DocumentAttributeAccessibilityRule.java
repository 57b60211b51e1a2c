/*
 * Rule type 40000115 whose condition objects are plain ConditionObject rows loaded by rule id
 * through DbOperations.getConditionObjects; name() returns null.
 */
package ru.pelraro.android.optimum.logic.tradeconditions;

import java.util.List;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public final class DocumentAttributeAccessibilityRule extends
		Rule<ConditionObject> {
	public static final int TYPE_ID = 40000115;

	@Override
	protected final List<ConditionObject> getConditionObjects(int id) {
		return PersistentFacade.getInstance().getCollection(
				ConditionObject.class,
				DbOperations.getConditionObjects(id));
	}

    @Override
    public String name() {
        return null;
    }

}
