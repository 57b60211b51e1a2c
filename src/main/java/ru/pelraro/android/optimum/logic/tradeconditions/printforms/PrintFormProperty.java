/*
 * Base for print form properties stored in the DS_SalesRulesObjects table, holding an id and a
 * name from the PropertyName column. Two objects are equal only when they are of the same concrete
 * class and have the same id.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.printforms;

import ru.pelraro.android.optimum.common.IValue;
import ru.pelraro.android.optimum.logic.tradeconditions.ConditionObject;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;

@PersistentObject(table = "DS_SalesRulesObjects")
public abstract class PrintFormProperty extends ConditionObject implements
		IValue
{
	@DatabaseField(name = "PropertyName")
	private String _propertyName;

	protected PrintFormProperty(int id, String name)
	{
		_id = id;
		_propertyName = name;
	}

	@Override
	public int hashCode()
	{
		// Agrees with equals: equal objects share _id. A kind and a type with the same id hash
		// alike but stay unequal.
		return _id;
	}

	@Override
	public boolean equals(Object object)
	{
		return (object == this)
				|| ((object != null)
						&& (object.getClass() == getClass()) && (((PrintFormProperty) object)._id == _id));
	}

	@Override
	public String toString()
	{
		return name();
	}

	// IValue
	@Override
	public String name()
	{
		return _propertyName;
	}
}
