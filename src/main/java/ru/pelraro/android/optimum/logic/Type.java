/*
 * Maps a row of the DS_ITypes table to an entity with an id and a name. The entity never reports
 * changes, has an empty external id and a sort index of 0.
 */
package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;

@PersistentObject(table = "DS_ITypes")
public final class Type implements IEntity
{
	/**
	 * Entity type code returned by type() and used as the first part of the ObjId for attribute
	 * lookup.
	 */
	public static final int TYPE_ID = 3;

	// region Fields
	@DatabaseField(name="itID")
	private int _id;

	@DatabaseField(name="itName")
	private String _name;

	private EntityAttributesCollection _attributes;
	// endregion

	// region IEntity methods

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
	public IAttributesCollection<AttributeKey> attributes()
	{
		// Loads the attributes on first use and then reuses them; a null result is looked up again
		// on the next call.
		if (_attributes == null)
		{
			_attributes = PersistentFacade.getInstance().get(
					EntityAttributesCollection.class, new ObjId(TYPE_ID, _id));
		}
		return _attributes;
	}

	@Override
	public String toString()
	{
		return _name;
	}

	@Override
	public int type()
	{
		return TYPE_ID;
	}

	@Override
	public String exId()
	{
		return "";
	}

	@Override
	public int sortIndex()
	{
		// TYPE not implemented sortIndex
		return 0;
	}

	@Override
	public boolean isChanged()
	{
		return false;
	}
	
	@Override
	public void setUnchanged()
	{
	}
	// endregion
}
