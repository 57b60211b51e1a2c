/*
 * Tells ReflectionMapper how to fetch a Part: six columns from the ds_parts rows whose partID
 * equals the single parameter.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.logic.Part;
import ru.pelraro.android.optimum.persistent.ReflectionMapper;

/**
 * Мапер для таблицы ds_parts
 *
 */
public class PartsMapper extends ReflectionMapper<Part>
{
	public PartsMapper() throws SecurityException, NoSuchMethodException, InvalidClassException {
		super();
	}
	
	@Override
	protected String getFetchQuery() {
	    String exp = "SELECT iid, partid, Name, ShortName, Sort, exid FROM ds_parts" +
        		" WHERE partID = ?";
	    return exp;
	}

	@Override
	protected Object[] getParameters(Object masterObj) {
	    // masterObj is passed through unchanged as the partID value.
	    return new Object[] {masterObj};
	}
}
