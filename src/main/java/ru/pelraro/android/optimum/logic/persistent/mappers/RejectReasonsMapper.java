/*
 * Lists the id and name of every value of one attribute, leaving out a single value id. Both are
 * fixed numbers bound in getParameters, and the caller's parameter is ignored.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.RejectReason;

public class RejectReasonsMapper extends ReflectionMapper<RejectReason> {

	public RejectReasonsMapper() throws SecurityException, NoSuchMethodException,
			InvalidClassException {
		super();
	}

	@Override
	protected Object[] getParameters(Object parameter) {
		// The first value binds AttrID and the second the excluded AttrValueID.
		return new Object[] { 157, 666 };
		
	}

	@Override
	protected String getFetchQuery() 
	{
		return new  StringBuilder(250)
			.append("SELECT AttrValueID, AttrValueName")
			.append(" FROM DS_AttributesValues WHERE AttrID = ? AND AttrValueID <> ?")
			.toString();
	}
}
