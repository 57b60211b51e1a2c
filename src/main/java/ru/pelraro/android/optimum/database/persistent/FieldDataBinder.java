/*
 * DataBinder backed by one reflected field. assignValue writes the field, and doObtain reads it
 * and binds it to a statement column. type() reports the field's declared type, while dbType()
 * keeps the type given at construction.
 */
package ru.pelraro.android.optimum.database.persistent;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteStatement;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;

final class FieldDataBinder extends DataBinder
{
	private final Field _field;
	
	FieldDataBinder (String name, Class<?> type, Field field)
	{
		super (name, type);
		_field = field;
	}

	@Override
	public Class<?> type() {
		return _field.getType();
	}
	
	@Override
	public String toString()
	{
		return _field.getName();
	}

	@Override
	public void assignValue(Object object, Object value) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
		// setAccessible is repeated on every call so private fields can be written.
		_field.setAccessible(true);
		_field.set(object, value);
	}

	@Override
	void doObtain(int colIndex, SQLiteStatement statement, Object object) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
		_field.setAccessible(true);
		// bindObjectToProgram picks the bind call from the value's runtime type and binds NULL for
		// a null value.
		Object value = _field.get(object);
		// Dates are stored as a double produced by DateUtils.to, as in MethodDataBinder.
		DatabaseUtils.bindObjectToProgram(statement, colIndex, value instanceof Date ? DateUtils.to((Date) value) : value);
	}
}
