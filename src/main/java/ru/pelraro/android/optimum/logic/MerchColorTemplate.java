/*
 * Describes an attribute value together with two colour integers; getTemplates loads these as a
 * list from the query that DbOperations supplies.
 */
package ru.pelraro.android.optimum.logic;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class MerchColorTemplate implements IValue
{
	@DatabaseField(name = "AttrValueId")
	private int _id;
	@DatabaseField(name = "AttrValueName")
	private String _name;
	/**
	 * The short name is loaded, but this class has no getter for it.
	 */
	@DatabaseField(name = "AttrValueShortName")
	private String _shortName;
	@DatabaseField(name = "bgColor")
	private int _bgColor;
	@DatabaseField(name = "color")
	private int _color;
	
	/**
	 * Runs the query on each call; this class caches nothing.
	 */
	public static ArrayList<MerchColorTemplate> getTemplates()
	{
		return PersistentFacade.getInstance().getCollection(MerchColorTemplate.class, DbOperations.getMerchColorTemplates());
	}

	public MerchColorTemplate()
	{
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
	
	public int bgColor()
	{
		return _bgColor;
	}
	
	public int color()
	{
		return _color;
	}
}
