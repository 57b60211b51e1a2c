/*
 * Loads Type objects from DS_ITypes by itID and relies on ReflectionMapper to turn the itID and
 * itName row into a Type.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.logic.Type;
import ru.pelraro.android.optimum.persistent.ReflectionMapper;

public class TypesMapper extends ReflectionMapper<Type> {

	/**
	 * The base constructor may throw the declared reflection and class exceptions, which pass on
	 * to whoever creates the mapper.
	 */
	public TypesMapper() throws SecurityException, NoSuchMethodException,
			InvalidClassException {

		super();
	}

	@Override
	protected String getFetchQuery() {
		return "SELECT itID, itName FROM DS_ITypes WHERE itID = ?";
	}

	@Override
	protected Object[] getParameters(Object id) {
		return new Object[] {id};
	}
}
