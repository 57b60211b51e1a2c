/*
 * Creates instances of T subclasses from integer type codes. register reads the class's static int
 * field, named at construction, through ReflectionUtils. It stores the class's public no-argument
 * constructor under that code. create looks up the code and invokes that constructor, so a class
 * must be registered before it can be created. Reflection failures during register become
 * RuntimeException.
 */
package ru.pelraro.android.optimum.database.persistent;

import android.util.SparseArray;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ClassFactory<T>
{
	public static final String TYPECODE_CONSTANT = "TYPE_ID";
	
	/**
	 * SparseArray.put replaces the entry, so registering a second class with the same code
	 * overwrites the first.
	 */
	private SparseArray<Constructor<? extends T>> _constructors;
	private final String _typeCodeFieldName;
	
	public ClassFactory(String typeCodeFieldName, int capacity)
	{
		_constructors = new SparseArray<Constructor<? extends T>>(capacity);
		_typeCodeFieldName = typeCodeFieldName;
 	}
	
	@SuppressWarnings({ "unchecked" })
	public final void register (Class<? extends T> objectClass)
	{
		try {
			 final int typeId = ReflectionUtils.getStaticFieldIntValue(objectClass, _typeCodeFieldName);
			 // getConstructor finds only public constructors; a class without a public no-arg one
			 // fails with "No default constructor".
			 final Constructor<T> ctor = (Constructor<T>) objectClass.getConstructor();
			 _constructors.put(typeId, ctor);
		} catch (SecurityException e) {
			throw new RuntimeException("Something strange in your neighborhood", e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException("No default constructor", e);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException("Argument type mismatch", e);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException("Type code field isn't present", e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException("Default constructor must be public", e);
		}
	 }
	
	/**
	 * Returns null for an unregistered code. It also returns null when the constructor throws or
	 * the class cannot be instantiated, since those exceptions are swallowed; only
	 * IllegalAccessException is rethrown.
	 */
	public final T create (int typeCode)
	{
		T object;
		final Constructor<? extends T> ctor = _constructors.get(typeCode);
		if (ctor != null)
		{
			object = null;
			try { object = this.create(ctor);
			} catch (IllegalArgumentException e) { // ignore
			} catch (InstantiationException e) { // ignore 
			} catch (IllegalAccessException e) {
				throw new RuntimeException("Default constructor must be public", e);
			} catch (InvocationTargetException e) { // ignore
			}
		}
		else
		{
			object = null;
		}
		return object;
	} 
	
	private T create (Constructor<? extends T> ctor) throws IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException
	{
		return ctor.newInstance();
	} 
}
