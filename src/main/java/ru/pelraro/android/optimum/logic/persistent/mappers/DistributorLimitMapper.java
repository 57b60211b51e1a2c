/*
 * Maps DistributorLimit objects through ReflectionMapper. Both getFetchQuery and getParameters
 * return null, so no fetch SQL or query arguments are supplied from here.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.DistributorLimit;

public class DistributorLimitMapper extends ReflectionMapper<DistributorLimit>{

	public DistributorLimitMapper()
	throws SecurityException, NoSuchMethodException, InvalidClassException {
	}

	@Override
	protected String getFetchQuery() {
		return null;
	}

	@Override
	protected Object[] getParameters(Object id) {
		return null;
	}

}
