/*
 * Maps RestrictionItem through ReflectionMapper, passing the caller's parameter unchanged as the
 * only bound query value.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.restriction.RestrictionItem;

public class RestrictionItemMapper extends ReflectionMapper<RestrictionItem> {

	public RestrictionItemMapper() throws SecurityException, NoSuchMethodException,
			InvalidClassException {
		super();
	}

	@Override
	protected Object[] getParameters(Object parameter) {
		return new Object[] { parameter };
		
	}

	@Override
	protected String getFetchQuery() {
		return null;
	}

}
