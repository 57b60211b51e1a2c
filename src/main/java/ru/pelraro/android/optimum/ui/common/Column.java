/*
 * Describes a table column by name, optional short name and Type, and hands value formatting to
 * the Type.
 */
package ru.pelraro.android.optimum.ui.common;

import ru.pelraro.android.optimum.logic.AttributeValue;

public class Column implements IColumn {
	
	private Type _type;
	private final String _name;
	private final String _shortName;
	
	public Column(String name, String shortName, Type type) {
		_name = name;
		_shortName = shortName;
		_type = type;
	}
	
	public String name() {
		return _name;
	}
	
	public int id() {
		return 0;
	}

	@Override
	public String toString() {
		// Shows the short name when it is non-empty, otherwise the full name.
		return _shortName != null && _shortName.length() > 0 ? _shortName : _name;
	}

	public Type type() {
		return _type;
	}

	public String format(AttributeValue value) {
		// A null value formats as an empty string and never reaches the Type.
		return value == null ? "" : _type.format(value);
	}

	public String format(double value) {
		return _type.format(value);
	}
}
