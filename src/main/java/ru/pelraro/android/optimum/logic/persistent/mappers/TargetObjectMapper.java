/*
 * Maps TargetObject through the reflection mapper with no fetch query of its own, passing the
 * params object through as the single bind argument.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.targets.TargetObject;

public class TargetObjectMapper extends ReflectionMapper<TargetObject> {

	public TargetObjectMapper() throws SecurityException,
			NoSuchMethodException, InvalidClassException {
	}

	@Override
	protected Object[] getParameters(Object params) {
		return new Object[] { params };
	}

	@Override
	protected String getFetchQuery() {
		return null;
	}
}
