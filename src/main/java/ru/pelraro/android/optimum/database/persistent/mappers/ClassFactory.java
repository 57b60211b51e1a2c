/*
 * Creates instances of subtypes of T from an integer type code. register reads a static int field
 * of each class, named by the constructor argument, and stores that class's public no-argument
 * constructor under the code. create looks the code up and invokes the stored constructor. A class
 * must be registered before create is asked for its code.
 */
package ru.pelraro.android.optimum.database.persistent.mappers;

import android.util.SparseArray;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import ru.pelraro.android.optimum.database.persistent.reflect.ReflectionUtils;

public class ClassFactory<T> {
	/**
	 * Default name of the static type-code field, used by HierarchyMapper's shorter constructor.
	 */
	public static final String TYPECODE_CONSTANT = "TYPE_ID";
	
	private SparseArray<Constructor<? extends T>> _constructors;
	private final String _typeCodeFieldName;
	
	public ClassFactory(String typeCodeFieldName, int initialCapacity) {
		_constructors = new SparseArray<Constructor<? extends T>>(initialCapacity);
		_typeCodeFieldName = typeCodeFieldName;
	}
	
	/**
	 * Отображает класс на создаваемый тип, на основе статического поля с кодом типа.
	 */
	public final void register(Class<? extends T> clazz) {
		try {
			int typeCode = ReflectionUtils.getStaticFieldIntValue(clazz, _typeCodeFieldName);
			Constructor<? extends T> constructor;
			constructor = clazz.getConstructor();
			// A second class with the same code replaces the first in the SparseArray.
			_constructors.put(typeCode, constructor);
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
	 * Создание экземпляра, на основе кода
	 */
	public final T create(int typeCode) {
		T result = null;
		Constructor<? extends T> constructor = _constructors.get(typeCode);
		// Unknown codes, constructors that throw, and classes that cannot be instantiated all
		// yield null; only an access failure is rethrown.
		if (constructor != null) {
			try {
				result = constructor.newInstance();
			} catch (IllegalArgumentException e) {
			} catch (InstantiationException e) {
			} catch (IllegalAccessException e) {
				throw new RuntimeException("Default constructor must be public", e);
			} catch (InvocationTargetException e) {
			}
		}
		return result;
	}
}
