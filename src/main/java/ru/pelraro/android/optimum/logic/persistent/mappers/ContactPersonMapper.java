/*
 * Reflection-based mapper for ContactPerson whose get returns ContactPerson.Null whatever database
 * or key it is given, and which supplies no fetch query or parameters.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.sqlite.SQLiteDatabase;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.events.ContactPerson;

public class ContactPersonMapper extends ReflectionMapper<ContactPerson> {

	public ContactPersonMapper() throws SecurityException,
			NoSuchMethodException, InvalidClassException {
		super();
	}
	
	/**
	 * Overrides the lookup so that no database read happens for contact persons.
	 */
	@Override
	public ContactPerson get(SQLiteDatabase db, Object obj){
		return ContactPerson.Null;
	}

	@Override
	protected String getFetchQuery() {
		return null;
	}
	
	@Override
	protected Object[] getParameters(Object obj) {
		return null;
	}
}
