/*
 * Binds a value through a getter and a setter that are found separately and attached after
 * construction, plus an optional no-argument init method run by invokeInit. The primary-key number
 * is 0, insert is on and update is off.
 */
package ru.pelraro.android.optimum.database.persistent.reflect.binders;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class MethodDataBinder extends DataBinder {

	private Method _getter, _setter, _init;
	
	public MethodDataBinder(String name, Class<?> dbType) {
		super(name, dbType, 0, true, false);
	}
	
	public final void setSetter(Method setter) {
		_setter = setter;
	}
	
	public final void setGetter(Method getter) {
		_getter = getter;
	}
	
	public void setInit(Method init) {
		_init = init;
	}
	
	@Override
	public Class<?> type() {
		return dbType();
	}

	/**
	 * Does nothing when no setter was attached.
	 */
	@Override
	public void assignValue(Object obj, Object value)
			throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		if (_setter != null) {
			_setter.setAccessible(true);
			_setter.invoke(obj, value);
		}
	}

	/**
	 * Returns null when no getter is attached, so a binding that only has a setter reads as null.
	 */
	@Override
	public Object obtainValue(Object obj) throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		if (_getter != null) {
			_getter.setAccessible(true);
			return _getter.invoke(obj);
		}
		
		return null;
	}
	
	public void invokeInit(Object obj) throws IllegalAccessException, InvocationTargetException {
		if (_init != null) {
			_init.setAccessible(true);
			_init.invoke(obj);
		}
	}
	
	/**
	 * Joins the setter name, then the getter name, for example "setAge - getAge"; returns an empty
	 * string when neither is set.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		if (_setter != null)
			sb.append(_setter.getName());
		
		if (_getter != null) {
			if (sb.length() > 0)
				sb.append(" - ");
			sb.append(_getter.getName());
		}
		
		return sb.toString();
	}
}
