/*
 * Binds one column to an object through a reflected setter and getter. assignValue passes a column
 * value to the setter. doObtain calls the getter and binds the result into a SQLiteStatement at
 * the given index, choosing the bind call by the column's db type. If either method is not set,
 * that direction does nothing. type() reports the db type, so the cursor path in Materializer
 * always assigns values directly and never resolves them as references.
 */
package ru.pelraro.android.optimum.database.persistent;

import android.database.sqlite.SQLiteStatement;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidParameterException;
import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;

final class MethodDataBinder extends DataBinder
{

	private Method _getter;
	private Method _setter;

	MethodDataBinder(String name, Class<?> columnType)
	{
		super(name, columnType);
	}

	final void setSetter(Method setter)
	{
		_setter = setter;
	}

	final void setGetter(Method getter)
	{
		_getter = getter;
	}

	@Override
	public Class<?> type()
	{
		// Keeps type() equal to dbType(), so these columns are never treated as foreign keys.
		return dbType();
	}

	@Override
	public final void assignValue(Object object, Object columnValue)
			throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException
	{
		// With no setter, the column value is silently not written to the object.
		if (_setter != null)
		{
			// setAccessible allows non-public setters and getters to be invoked.
			_setter.setAccessible(true);
			_setter.invoke(object, columnValue);
		}
	}

	@Override
	final void doObtain(int index, SQLiteStatement statement, Object object)
			throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException
	{
		if (_getter != null)
		{
			_getter.setAccessible(true);
			setValue(statement, index, _getter.invoke(object));
		}
	}

	private Object setValue(SQLiteStatement statement, int index, Object value)
	{

		// A null value is bound as NULL, since it would fail the unboxing casts for Integer and
		// Double, and bindString rejects null.
		if (value == null)
		{
			statement.bindNull(index);
			return null;
		}
		// Supported db types are Integer, Double, String and Date; any other type throws
		// InvalidParameterException with the type name.
		if (dbType() == Integer.class)
		{
			// The value is unboxed and widened to long, so a value of another class for an Integer
			// column throws ClassCastException.
			statement.bindLong(index, (Integer) value);
		}
		else if (dbType() == Double.class)
		{
			statement.bindDouble(index, (Double) value);
		}
		else if (dbType() == String.class)
		{
			statement.bindString(index, (String) value);
		}
		else if (dbType() == Date.class)
		{
			// A Date is stored as the double produced by DateUtils.to.
			statement.bindDouble(index, (DateUtils.to((Date) value)));
		}
		else throw new InvalidParameterException(dbType().getName());
		return null;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		if (_setter != null)
		{
			sb.append(_setter.getName());
		}
		if (_getter != null)
		{
			// The separator is added only when both names exist, giving for example "setName -
			// getName".
			if (sb.length() > 0)
				sb.append(" - ");
			sb.append(_getter.getName());
		}
		return sb.toString();
	}
}
