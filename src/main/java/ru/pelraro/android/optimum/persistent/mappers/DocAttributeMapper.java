/*
 * Reads one attribute from DS_Attributes, but only when its type and system flags pass the filters
 * in the query; otherwise no row comes back.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.logic.DocumentAttribute;
import ru.pelraro.android.optimum.persistent.ReflectionMapper;

public class DocAttributeMapper extends ReflectionMapper<DocumentAttribute> {

	public DocAttributeMapper() throws SecurityException,
								       NoSuchMethodException, InvalidClassException {
		super();
	}

	@Override
	protected String getFetchQuery() {
		// The first placeholder sits in the select list and fills AttrOption, so the parameters
		// take the select value first and the WHERE values after it.
		return "SELECT "+
			"DS_Attributes.AttrID AS AttrID, " + 
			"DS_Attributes.AttrTypeID AS AttrTypeID, " + 
			"DS_Attributes.AttrName AS AttrName, " + 
			"DS_Attributes.AttrShortName AS AttrShortName, " +
			"DS_Attributes.AttrSetAccess, " +
			"DS_Attributes.AttrSystemFlag, " +
			"DS_Attributes.Sort AS Sort, " +
			"DS_Attributes.AttrMax AS AttrMax, " +
			"? as AttrOption "
			+ "FROM DS_Attributes "
			+ "WHERE DS_Attributes.AttrID = ? AND DS_Attributes.AttrTypeID <> ? AND " +
				"(DS_Attributes.AttrSystemFlag & ? <> 0)"; 
	}

	@Override
	protected Object[] getParameters(Object id) {
		// Binds 0 as AttrOption and the id as AttrID, excludes AttrTypeID 14, and requires flag
		// bit 32768 (2^15). For example, AttrSystemFlag 32769 passes and 1 does not.
		return new Object[] {0, id, 14, 32768};
	}
}
