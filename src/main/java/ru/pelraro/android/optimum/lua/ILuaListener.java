package ru.pelraro.android.optimum.lua;

import java.util.Map;

/**
 * Listener for script execution event
 */
public interface ILuaListener
{
	/**
	 * Fired when scirpt completed
	 * @param scriptName - script name
	 * @param result - returned value
	 * @param e - exception occured
	 * @param environment - environment object
 	 */
	void completed(String scriptName, Object result, Exception e, Map<LuaEngine.Environment, Object> environment);
}
