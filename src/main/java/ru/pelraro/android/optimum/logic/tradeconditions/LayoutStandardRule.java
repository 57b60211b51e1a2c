/*
 * Rule type 40000113 whose conditions and condition objects both come from layout-standard queries
 * keyed by rule id, the objects being LayoutStandardValue rows. It also carries an attribute id,
 * read through attribute(), and uses its Comment column as its name.
 */
package ru.pelraro.android.optimum.logic.tradeconditions;

import java.util.List;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.Condition;

public final class LayoutStandardRule extends Rule<LayoutStandardValue> {

	public static final int TYPE_ID = 40000113;

	@DatabaseField(name = "AttrID")
	int _attrId;

	@DatabaseField(name = "Comment")
	String _name = "";

	@Override
	protected List<Condition> getConditions(int id) {
		return PersistentFacade.getInstance().getCollection(
				Condition.class,
				DbOperations.getConditionsForLayoutStandard(id));
	}

	@Override
	protected List<LayoutStandardValue> getConditionObjects(int id) {
		return PersistentFacade.getInstance().getCollection(
				LayoutStandardValue.class, DbOperations.getLayoutStandardValues(id));
	}

	public int attribute() {
		return _attrId;
	}

	@Override
	public String name() {
		return _name;
	}

}
