/*
 * Checked exception for a failed Lua run. Its message is a prefix chosen by the Lua status code,
 * followed by the error text.
 */
package ru.pelraro.android.optimum.lua;

public class LuaExecutionException extends Exception
{
	private static final long serialVersionUID = -5103919618854889283L;

	public LuaExecutionException(int reason, String description)
	{
		super(errorCodeToDescription(reason) + description);
	}
	
	private static String errorCodeToDescription(int errorCode)
	{
		// Codes outside 1 to 4 keep this prefix, so code 5 gives Unknown reason: followed by the
		// text.
		String result = "Unknown reason: ";
		
		// Lua status codes
		switch (errorCode)
		{
		case 1:
			result = "Yield error: ";
			break;
		case 2:
			result = "Runtime error: ";
			break;
		case 3:
			result = "Syntax error: ";
			break;
		case 4:
			result = "Out of memory: ";
			break;
		}
		
		return result;
	}
}
