/*
 * Base for moving one named value between a Java object and SQLite. It holds a column name and a
 * type given at construction. Subclasses supply the Java type, assignment into an object, and
 * binding into a statement through doObtain.
 */
package ru.pelraro.android.optimum.database.persistent;

import android.database.sqlite.SQLiteStatement;

import java.lang.reflect.InvocationTargetException;

public abstract class DataBinder
{
	private String _name;
	private Class<?> _type;
	
	/**
	 * Package-private, so binders can only be defined in this package.
	 */
	DataBinder (String name, Class<?> type)
	{
		_name = name;
		_type = type;
	}
	
	public final String name()
	{
		return _name;
	}
	
	final Class<?> dbType()
	{
		return _type;
	}
	
	final void obtain(int colIndex, SQLiteStatement statement, Object object)
			throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
	}

	abstract void doObtain(int colIndex, SQLiteStatement statement, Object object)
			throws IllegalArgumentException, IllegalAccessException, InvocationTargetException;

	public abstract Class<?> type();
	
	public abstract void assignValue(Object object, Object value)
			throws IllegalArgumentException, IllegalAccessException, InvocationTargetException;
}
