/*
 * Id and text pair used as an entry of value lists, loaded from the ID and Value columns and shown
 * by its text.
 */
package ru.pelraro.android.optimum.logic.filters;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.logic.R;
import ru.pelraro.android.optimum.logic.common.LogicService;

public class EnumerableValue implements IValue {

	/**
	 * Default entries of value lists (id -1): "not set" and "all".
	 */
	public static final EnumerableValue NOT_SPECIFIED =
			new EnumerableValue(-1, LogicService.getContext().getString(R.string.not_set));
	/**
	 * Like NOT_SPECIFIED, this constant is resolved from resources when the class first loads, so
	 * LogicService must already hold a context by then. The two constants share id -1 and are told
	 * apart only by their text in equals.
	 */
	public static final EnumerableValue ALL_VALUES =
			new EnumerableValue(-1, LogicService.getContext().getString(R.string.all));

	@DatabaseField(name = "ID")
	private int _id;
	@DatabaseField(name = "Value")
	private String _value;
	
	public EnumerableValue() {
		this(-1,"");
	}
	
	public EnumerableValue(int id, String value) {
		this._id = id;
		this._value = value;
	}
	
	@Override
	public final int id() {
		return _id;
	}

	@Override
	public final String name() {
		return _value;
	}

	@Override
	public String toString() {
		return name();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		else if (obj == null || obj.getClass() != this.getClass()) {
			return false;
		}
		else {
			EnumerableValue rhs = (EnumerableValue) obj;
			
			// Two values are equal only when the ids match and the texts are equal; a null text is
			// never equal to anything, not even another null.
			return _id != rhs._id ? false : 
				_value != null ? _value.equals(rhs._value) : false; 
		}
	}
}
