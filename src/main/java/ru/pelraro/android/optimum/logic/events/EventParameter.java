/*
 * Base for event parameter values identified by an integer id, with the name filled from the
 * AttrValueName column through the DatabaseField mapping.
 */
package ru.pelraro.android.optimum.logic.events;

import ru.pelraro.android.optimum.common.IValue;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;

public abstract class EventParameter implements IValue {
	@DatabaseField(name = "AttrValueName")
	private String _name = "";
	
	@DatabaseField(name = "AttrValueID")
	private int _id = 0;
	
	protected EventParameter(int id) {
		_id = id;
	}
	
	@Override
	public int id() {
		return _id;
	}

	@Override
	public String name() {
		return _name;
	}
	
	@Override
	public String toString() {
		return _name;
	}
	
	/**
	 * Equal only for the exact same class and the same id; the name is ignored, and instances of
	 * different subclasses never match even with equal ids.
	 */
	@Override
    public boolean equals (Object obj)
    {
		boolean result = true;
        if (obj != this)
        {
        	if (null != obj && obj.getClass() == getClass())
        	{
        		EventParameter other = (EventParameter) obj;
        		result = (_id == other._id);
        	}
        	else
        	{
        		result = false;
        	}
        }
        
        return result;
    }
}
