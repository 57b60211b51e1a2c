/*
 * Loads one DocumentType row from DocTypes, using the key given to the mapper as the DocTypeID
 * parameter.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.persistent.ReflectionMapper;

public class DocumentTypesMapper extends ReflectionMapper<DocumentType>{

	public DocumentTypesMapper()
			throws SecurityException, NoSuchMethodException, InvalidClassException {
		super();
	}
	
	@Override
	protected String getFetchQuery() {
		return "SELECT " +
				"DocTypeID, " +
				"DocTypeName, " +
				"DocTypeShortName, " +
				"Direction, " +
				"DocAttrFlag, " +
				"DocTypeOption " +
				"FROM DocTypes " +
				"WHERE DocTypeID = ?";
	}

	@Override
	protected Object[] getParameters(Object key) {
		// The key is passed unchanged as the only query parameter.
		return new Object[] { key };
	}

}
