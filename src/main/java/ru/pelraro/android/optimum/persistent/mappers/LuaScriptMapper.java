/*
 * Maps a Lua script from DS_MobileScripts, looked up by its Event value; the base reflection
 * mapper fills the object from the Event and Script columns.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.logic.LuaScript;
import ru.pelraro.android.optimum.persistent.ReflectionMapper;

/**
 * Скрипты на Lua
 */
public class LuaScriptMapper extends ReflectionMapper<LuaScript> {

	@Override
	protected String getFetchQuery() {
		return "SELECT Event, Script FROM DS_MobileScripts WHERE Event = ?";
	}

	@Override
	protected Object[] getParameters(Object id) {
		// The id is bound as is to the single Event placeholder.
		return new Object[]{id};
	}

	public LuaScriptMapper() throws SecurityException, NoSuchMethodException, InvalidClassException {
	}
}
