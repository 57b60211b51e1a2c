/*
 * Adds an integer id, returned by id(), to PropertiesItem. The constructors differ only in which
 * arguments they default, and every one passes false for the same fixed argument of the superclass
 * constructor.
 */
package ru.pelraro.android.optimum.ui.listitems;

import ru.pelraro.android.optimum.common.PropertiesItem;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;

/**
 * Класс для предоставления информации в ListView.
 * 
 */

public class SimpleItem extends PropertiesItem	
{
    private int _id;
    
	/**
	 * Defaults isPassword to false and passes no validation class.
	 */
	public SimpleItem(int id, String name, String value, boolean isEditable, boolean isIconVeisable)
	{
	    this(id, name, value, isEditable, isIconVeisable, false);
	}

    /**
     * Same as the previous constructor but with a validation class, which is forwarded to the
     * superclass.
     */
    public SimpleItem(int id, String name, String value, boolean isEditable, boolean isIconVeisable,
            Class<? extends BusinessLogicException> validClass)
    {
        this(id, name, value, isEditable, isIconVeisable, false, validClass);
    }

	public SimpleItem(int id, String name, String value, boolean isEditable, boolean isIconVeisable, boolean isPassword)
	{
	    super(name, value, isEditable, isIconVeisable, isPassword, false, null);
	    _id = id;
	}

    public SimpleItem(int id, String name, String value, boolean isEditable, boolean isIconVeisable,
    		boolean isPassword, Class<? extends BusinessLogicException> validClass)
    {
        super(name, value, isEditable, isIconVeisable, isPassword, false, validClass);
        _id = id;
    }
	
	/**
	 * Icon hidden, not a password and no validation class.
	 */
	public SimpleItem(int id, String name, String value, boolean isEditable)
	{
        this(id, name, value, isEditable, false, false, null);
	}
	
	/**
	 * Read-only entry, so it is also not editable.
	 */
	public SimpleItem(int id, String name, String value)
	{
		this(id, name, value, false, false, false, null);
	}

	@Override
	public int id()
	{
	    return _id;
	}
}
