/*
 * ConditionObject that adds a dictionary type id and a free comment; getId pairs that type id with
 * the inherited object id in a new ObjId on each call.
 */
package ru.pelraro.android.optimum.logic.tradeconditions;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;

public final class LayoutStandardValue extends ConditionObject {

	@DatabaseField(name = "ObjDictID")
	private int _typeId;

	/**
	 * Not mapped to a column; only setComment changes it.
	 */
	private String _comment = "";

	public String getComment() {
		return _comment;
	}

	public void setComment(String value) {
		_comment = value;
	}

	public ObjId getId() {
		return new ObjId(_typeId, _id);
	}

	
}
