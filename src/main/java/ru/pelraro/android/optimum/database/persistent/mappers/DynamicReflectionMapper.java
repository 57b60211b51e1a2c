/*
 * Reflection mapper for a class supplied at runtime rather than through a type argument; its log
 * messages are tagged with that class's simple name.
 */
package ru.pelraro.android.optimum.database.persistent.mappers;

import java.io.InvalidClassException;

public class DynamicReflectionMapper extends ReflectionMapper<Object> {
	private Class<?> _clazz;

	public DynamicReflectionMapper(Class<?> objectClass)  throws SecurityException,
			NoSuchMethodException, InvalidClassException {
		super(objectClass);
		_clazz = objectClass;
	}
	
	@Override
	protected String getAdditionalTag() {
		return _clazz.getSimpleName();
	}
}
