/*
 * Holds a role id and name filled from the RoleId and RoleName columns and exposes them through
 * IValue; toString returns the name, so the object displays as its label.
 */
package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;

public class AgentRole implements IValue
{
	@DatabaseField(name = "RoleId")
	private int _id;
	
	@DatabaseField(name = "RoleName")
	private String _name;

	public AgentRole()
	{
	}

	public AgentRole(int id, String name)
	{
		_id = id;
		_name = name;
	}

	@Override
	public int id()
	{
		return _id;
	}

	@Override
	public String name()
	{
		return _name;
	}

	@Override
	public String toString()
	{
		return name();
	}
}
