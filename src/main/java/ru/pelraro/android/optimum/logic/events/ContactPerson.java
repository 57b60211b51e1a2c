/*
 * Contact entity whose IEntity methods return fixed values: id -1, empty name, null attributes and
 * external id, never changed, with empty phone and e-mail lists.
 */
package ru.pelraro.android.optimum.logic.events;

import java.util.ArrayList;

import ru.pelraro.android.optimum.logic.EntityAttributesCollection;
import ru.pelraro.android.optimum.logic.IEntity;

public class ContactPerson implements IEntity 
{
    private int _id = -1;
    private String _name = "";
    private EntityAttributesCollection _attributes;
    
	@Override
	public int id() {
		return _id;
	}

	@Override
	public String name() {
		return _name;
	}
	
	@Override
	public String toString()
	{
		return _name;
	}

	@Override
	public EntityAttributesCollection attributes() {
		return _attributes;
	}

	@Override
	public int type() {
		return 7;
	}

	@Override
	public int sortIndex() {
		return 0;
	}

	@Override
	public String exId() {
		return null;
	}

	/**
	 * Shared instance for places with no contact; no setters exist, so every instance reports the
	 * same values as this one.
	 */
	public static final ContactPerson Null = new ContactPerson();

	@Override
	public boolean isChanged() {
		return false;
	}

	@Override
	public void setUnchanged() {
	}
	
	/**
	 * Each call returns a new empty list, so a caller can modify it without affecting other
	 * callers.
	 */
	public ArrayList<String> getPhones() {
		return new ArrayList<String>();
	}
	
	public ArrayList<String> getEmailAddressess() {
		return new ArrayList<String>();
	}
}
