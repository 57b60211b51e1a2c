/*
 * Reads one attribute value from DS_AttributesValues, identified by the attribute id and value id
 * carried in AttrValueID. Row mapping is left to the reflection-based base class.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.persistent.ReflectionMapper;

public class AttributesValuesMapper extends ReflectionMapper<AttributeValue> {

	public AttributesValuesMapper() throws SecurityException,
			NoSuchMethodException, InvalidClassException {
		super();
	}

	@Override
	protected String getFetchQuery() {
		return "SELECT AttrValueID, AttrValueName, SystemFlag " + "FROM DS_AttributesValues " + "WHERE AttrID = ? AND AttrValueID = ?"; //$NON-NLS-1$
	}

	@Override
	protected Object[] getParameters(Object id) {

		// Callers must pass an AttrValueID; any other id type throws ClassCastException.
		AttrValueID avid = (AttrValueID) id;
		// Order matches the placeholders: AttrID first, then AttrValueID.
		return new Object[] { avid.attrID, avid.attrValueID };
	}

	public static class AttrValueID {
		public int attrID;
		public int attrValueID;

		public AttrValueID(int attrID, int attrValueID) {
			this.attrID = attrID;
			this.attrValueID = attrValueID;
		}
	}

}
