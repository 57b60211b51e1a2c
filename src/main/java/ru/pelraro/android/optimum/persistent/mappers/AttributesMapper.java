/*
 * Reads one attribute definition from DS_Attributes by AttrID and leaves the row-to-object mapping
 * to the reflection-based base class.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.persistent.ReflectionMapper;

public class AttributesMapper extends ReflectionMapper<Attribute> {
	public AttributesMapper() throws SecurityException,
								  NoSuchMethodException, InvalidClassException {
		super();
	}

	@Override
	protected String getFetchQuery() {
		return "SELECT " +
			"\tAttrID, " + 
			"\tAttrTypeID, " +
			"\tAttrName, " + 
			"\tAttrShortName, " + 
			"\tAttrSetAccess, " + 
			"\tAttrSystemFlag, " +
			"\tSort "
			+ "FROM DS_Attributes "
			+ "WHERE AttrID = ?"; 
	}

	@Override
	protected Object[] getParameters(Object id) {
		// The id is passed through as the single AttrID parameter.
		return new Object[] {id};
	}
}
