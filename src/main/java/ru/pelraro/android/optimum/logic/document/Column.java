/*
 * Base column with a fixed name, an optional short name and a type, delegating all formatting to
 * that type; id() is always 0.
 */
package ru.pelraro.android.optimum.logic.document;

import ru.pelraro.android.optimum.logic.AttributeValue;

public class Column implements IColumn
{
	private final String _name;
	private final String _shortName;
	private Type _type;

	public Column(String name, String shortName, Type type)
	{
		_name = name;
		_shortName = shortName;
		_type = type;
	}

	@Override
	public String toString()
	{
		// A non-empty short name wins; a null or "" short name falls back to the full name.
		if(_shortName != null && _shortName.length() > 0)
			return _shortName;

		return _name;
	}

	@Override
	public String name()
	{
		return _name;
	}

	@Override
	public Type type()
	{
		return _type;
	}

	@Override
	public int id()
	{
		return 0;
	}

	@Override
	public String format(AttributeValue e)
	{
		if(e == null)
			return "";

		return _type.format(e);
	}

	@Override
	public String format(double x)
	{
		return _type.format(x);
	}
}
