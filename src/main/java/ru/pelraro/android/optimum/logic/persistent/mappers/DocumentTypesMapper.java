/*
 * Reads a single DocumentType by its DocTypeID. The key object is passed unchanged as the only
 * query parameter.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.DocumentType;

public class DocumentTypesMapper extends ReflectionMapper<DocumentType> {

	public DocumentTypesMapper() throws SecurityException, NoSuchMethodException, InvalidClassException {
	}

	@Override
	protected Object[] getParameters(Object parameters) {
		return new Object[] { parameters };
	}

	@Override
	protected String getFetchQuery() {
		// The selected column names must match the persistent fields of DocumentType.
		return "SELECT DocTypeID, DocTypeName, DocTypeShortName, Direction, DocAttrFlag, DocTypeOption, EXID, CentralStoreDirection, ClientStoreDirection FROM DocTypes WHERE DocTypeID = ?";
	}
}
