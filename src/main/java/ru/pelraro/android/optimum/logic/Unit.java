/*
 * Maps a row of the DS_Units table to a measurement unit with a level, a rate, a name, a sign and
 * a GOST name. Equality and the hash depend only on the id.
 */
package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;

@PersistentObject(table = "DS_Units")
public final class Unit implements IValue
{
	/**
	 * Has id -1 and the field defaults: level 1, rate 1 and empty strings.
	 */
	public static final Unit Empty = new Unit(-1);

	// region Fields
	@DatabaseField(name = "Level")
	private int _level = 1;

	@DatabaseField(name = "UnitName")
	private String _name = "";

	@DatabaseField(name = "UnitSign")
	private String _signature = "";

	@DatabaseField(name = "GostName")
	private String _gostName = "";

	// Scale
	@DatabaseField(name = "Rate")
	private double _rate = 1;

	@DatabaseField(name = "UnitID")
	private int _id;
	// endregion

	public Unit()
	{
	}

	public Unit(int id, int level, double rate, String name, String signature,
			String gost)
	{
		_id = id;
		_level = level;
		_name = name;
		_signature = signature;
		_gostName = gost;
		_rate = rate;
	}
	
	private Unit(int id)
	{
		_id = id;
	}

	@Override
	public final int id()
	{
		return _id;
	}

	@Override
	public final String name()
	{
		return _name;
	}

	public final String signature()
	{
		return _signature;
	}

	public final String gost()
	{
		return _gostName;
	}

	public final double rate()
	{
		return _rate;
	}

	public final int level()
	{
		return _level;
	}

	@Override
	public String toString()
	{
		return _name;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == this)
			return true;

		if (o == null || o.getClass() != this.getClass())
			return false;

		Unit unit = (Unit) o;

		// Only the id is compared, so two units with the same id but different names are equal,
		// and any unit with id -1 equals Empty.
		return _id == unit._id;
	}

	@Override
	public int hashCode()
	{
		// The hash is the id itself, consistent with equals.
		return _id;
	}
}
