package ru.pelraro.android.optimum.database.persistent;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.InvalidClassException;

/**
 * Builds each row's object through a Materializer made for the given class, so it serves
 * get(database, DbOperation) queries. It supplies no key query or key parameters and returns null
 * for both.
 */
public class DynamicReflectionMapper<T> extends DbMapper<T>
{
	private final Materializer _creator;

	public DynamicReflectionMapper(Class<?> cls)
			throws SecurityException, NoSuchMethodException,
			InvalidClassException
	{
		_creator = new Materializer(cls);
	}

	@Override
	@SuppressWarnings("unchecked")
	public T fetchObject(Cursor dbCursor, SQLiteDatabase database)
	{
		// The cast is unchecked; if the class is not a T, ClassCastException appears where the
		// caller uses the result.
		return (T) _creator.materializeInstance(dbCursor);
	}

	@Override
	protected Object[] getParameters(Object key)
	{
		return null;
	}

	@Override
	protected String getFetchQuery()
	{
		return null;
	}
	
}
