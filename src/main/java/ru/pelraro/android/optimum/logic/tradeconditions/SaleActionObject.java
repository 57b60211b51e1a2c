/*
 * A condition object of a sale action, identified by a dictionary type id and an object id.
 */
package ru.pelraro.android.optimum.logic.tradeconditions;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;

public final class SaleActionObject extends ConditionObject implements Comparable<ObjId> {
	
	@DatabaseField(name = "ObjDictID")
	private int _typeId;

	/**
	 * Orders by type id first, then by id; zero means the same object as other.
	 */
	public int compareTo(ObjId other) {
		int result = _typeId - other.getDictId();
		return result == 0 ? _id - other.getId(): result;
	}
	
	public ObjId object() {
		return new ObjId(_typeId, _id);
	}
}
