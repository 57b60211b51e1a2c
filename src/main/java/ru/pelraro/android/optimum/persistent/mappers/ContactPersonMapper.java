/*
 * Reflection-based mapper for ContactPerson whose get never queries the database: every lookup
 * returns the shared ContactPerson.Null object, whatever the id.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.database.sqlite.SQLiteDatabase;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.logic.events.ContactPerson;
import ru.pelraro.android.optimum.persistent.ReflectionMapper;

public class ContactPersonMapper extends ReflectionMapper<ContactPerson> {

	public ContactPersonMapper() throws SecurityException,
									 NoSuchMethodException, InvalidClassException {
		super();
	}

	@Override
	protected String getFetchQuery() {
		return null;
	}

	@Override
	public ContactPerson get(SQLiteDatabase db, Object id) {
		// Both the db and id arguments are ignored.
		return ContactPerson.Null;
	}
	
	@Override
	protected Object[] getParameters(Object id) {
		return null;
	}

}
