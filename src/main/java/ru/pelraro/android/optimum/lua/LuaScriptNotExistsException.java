/*
 * Thrown when no stored script has the requested name. It keeps that name for callers and puts it
 * into the message.
 */
package ru.pelraro.android.optimum.lua;

public class LuaScriptNotExistsException extends Exception
{
	private String _scriptName = null;
	
	public LuaScriptNotExistsException(String script)
	{
		super(String.format("Script %s does not exist in DB", script));
		
		_scriptName = script;
	}
	
	public String getScriptName()
	{
		return _scriptName;
	}
}
