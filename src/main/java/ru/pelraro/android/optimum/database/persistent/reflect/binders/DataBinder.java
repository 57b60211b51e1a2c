/*
 * Base for one bound value: it holds the name, stored type, primary-key number, insert and update
 * flags, and an optional time zone. Only the time zone can change after construction. Subclasses
 * decide how the value is read from or written to an object and which Java type it has.
 */
package ru.pelraro.android.optimum.database.persistent.reflect.binders;

import java.lang.reflect.InvocationTargetException;

public abstract class DataBinder {

	private String _name, _timeZone;
	private Class<?> _type;
	private int _pk;
	private boolean _insert, _update;
	
	DataBinder(String name, Class<?> type, int pk, boolean insert, boolean update) {
		_name = name;
		_type = type;
		_pk = pk;
		_insert = insert;
		_update = update;
	}
	
	public final String name() {
		return _name;
	}
	
	/**
	 * May differ from dbType(): field binders report the field's declared type.
	 */
	public abstract Class<?> type();
	
	public final Class<?> dbType() {
		return _type;
	}
	
	public final int pk() {
		return _pk;
	}
	
	public final boolean isInsert() {
		return _insert;
	}
	
	public boolean isUpdate() {
		return _update;
	}

	public abstract void assignValue(Object obj, Object value) throws IllegalArgumentException, 
			IllegalAccessException, InvocationTargetException;
	public abstract Object obtainValue(Object obj) throws IllegalArgumentException, 
			IllegalAccessException, InvocationTargetException;

	public String getTimeZone() {
		return _timeZone;
	}

	public void setTimeZone(String timeZone) {
		this._timeZone = timeZone;
	}
}
