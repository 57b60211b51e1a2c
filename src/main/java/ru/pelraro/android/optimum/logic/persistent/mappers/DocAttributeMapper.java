/*
 * Loads one document attribute definition from DS_Attributes through the reflection base, binding
 * four values in the order of the query's placeholders.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.DocumentAttribute;

public class DocAttributeMapper extends ReflectionMapper<DocumentAttribute> {

	public DocAttributeMapper() throws SecurityException, NoSuchMethodException, InvalidClassException {
		super();
	}
	
	@Override
	protected Object[] getParameters(Object obj) {
		// The values follow placeholder order: 0 fills the AttrOption column of the select list,
		// then the attribute id, an attribute type to exclude, and a flag mask. A row matches only
		// when AttrSystemFlag & 32768 is non-zero, so an attribute without that bit returns no
		// row.
		return new Object[]
			{
			0, // AttrOption
			obj, // attribute id
			14, // excluded attribute type
			32768, // required system flag
		};
	}

	@Override
	protected String getFetchQuery() {
		// The placeholder in the select list returns the bound 0 as AttrOption on every row, so
		// the reflection base sees that column alongside the table's own columns.
		return "SELECT DS_Attributes.AttrID AS AttrID, DS_Attributes.AttrTypeID AS AttrTypeID,"
				+ " DS_Attributes.AttrName AS AttrName, DS_Attributes.AttrShortName AS AttrShortName,"
				+ " DS_Attributes.AttrSetAccess, DS_Attributes.AttrSystemFlag,"
				+ " DS_Attributes.Sort AS Sort, DS_Attributes.AttrMax AS AttrMax, ?"
				+ " as AttrOption "
				+ "FROM DS_Attributes "
				+ "WHERE DS_Attributes.AttrID = ? AND "
				+ "DS_Attributes.AttrTypeID <> ? AND "
				+ "(DS_Attributes.AttrSystemFlag & ? <> 0)";
	}
}
