/*
 * Binds a value to a Java field by reflection, making the field accessible on each read and write
 * so private fields work.
 */
package ru.pelraro.android.optimum.database.persistent.reflect.binders;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

public final class FieldDataBinder extends DataBinder {

	private final Field _field;
	
	public FieldDataBinder(String name, Class<?> type, int pk, boolean insert, boolean update,
			Field field) {
		super(name, type, pk, insert, update);
		_field = field;
	}

	/**
	 * Used for included fields: primary-key number 0, and both the insert and update flags off.
	 */
	public FieldDataBinder(String name, Class<?> dbType,
			java.lang.reflect.Field f) {
		super(name, dbType, 0, false, false);
		_field = f;
	}

	@Override
	public Class<?> type() {
		return _field.getType();
	}

	@Override
	public void assignValue(Object obj, Object value)
			throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		_field.setAccessible(true);
		_field.set(obj, value);
	}

	@Override
	public Object obtainValue(Object obj) throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		_field.setAccessible(true);
		return _field.get(obj);
	}
	
	@Override
	public String toString() {
		return _field.getName();
	}
}
