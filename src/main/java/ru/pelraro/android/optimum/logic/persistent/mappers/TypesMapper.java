/*
 * Loads a Type by its ID through the reflection-based base mapper, which runs the fetch query
 * below with the key as the single bound parameter.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.Type;

public class TypesMapper extends ReflectionMapper<Type> {
	public TypesMapper() throws SecurityException, NoSuchMethodException, InvalidClassException {}

	@Override
	protected Object[] getParameters(Object uniqueKey) {
		return new Object[] {uniqueKey};
	}

	@Override
	protected String getFetchQuery() {
		return "SELECT itID, itName FROM DS_ITypes WHERE itID = ?";
	}
}
