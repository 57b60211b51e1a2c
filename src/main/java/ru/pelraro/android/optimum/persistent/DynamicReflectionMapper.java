/*
 * Maps each cursor row to a new instance of a class chosen at runtime by handing the row to a
 * Materializer built for that class. It supplies no query for a single key, so its SQL comes from
 * the DbOperation passed to get.
 */
package ru.pelraro.android.optimum.persistent;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.InvalidClassException;

public class DynamicReflectionMapper extends DbMapper<Object> {
	
    public DynamicReflectionMapper(Class<?> cl)
            throws SecurityException, NoSuchMethodException,
            InvalidClassException
    {
        _creator = new Materializer(cl);
    }

    @Override
    public Object fetchObject(Cursor c, SQLiteDatabase db) {
        return _creator.materializeInstance(c);
    }
    
    private final Materializer _creator;
    
	@Override
	protected String getFetchQuery() {
		return null;
	}

	@Override
	protected Object[] getParameters(Object key) {
		return null;
	}
}
