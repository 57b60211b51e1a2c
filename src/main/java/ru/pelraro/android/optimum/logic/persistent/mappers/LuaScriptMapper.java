/*
 * Fetches a stored script and its event name, looking the row up by event.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.LuaScript;

public class LuaScriptMapper extends ReflectionMapper<LuaScript> {

	public LuaScriptMapper() throws SecurityException,
			NoSuchMethodException, InvalidClassException {
		super();
	}

	@Override
	protected String getFetchQuery() {
		return "SELECT Event, Script FROM DS_MobileScripts WHERE Event = ?" ;
	}

	/**
	 * The id is used as the event value for the single placeholder.
	 */
	@Override
	protected Object[] getParameters(Object id) {
		 return new Object[] {id};
	}

}
