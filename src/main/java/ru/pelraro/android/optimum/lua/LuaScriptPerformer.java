/*
 * Runs one Lua script for an event and blocks the caller until the engine reports completion, then
 * returns the script's result. run registers this object as the engine's listener, and completed
 * stores the result and raises the flag that run polls; the exception and environment it receives
 * are discarded.
 */
package ru.pelraro.android.optimum.lua;

import java.util.Map;

import ru.pelraro.android.optimum.common.log.Logger;

/**
 * Выполнение скриптов LUA в синхронном режиме. 
 */
public class LuaScriptPerformer implements ILuaListener {
	
	private Object _result = null;
	/**
	 * Volatile so that the polling loop in run sees a write made by completed on another thread.
	 */
	private volatile boolean _isCompleted = false;

	public void completed(String scriptName, Object result, Exception exception,
			Map<LuaEngine.Environment, Object> environment) {
		_result = result;
		_isCompleted = true;
	}
	
	/**
	 * Выполнение скрипта. 
	 * @param event - событие, запускащее скрипт.
	 * @param environment - контекст, передаваемый скрипту
	 * @return - результат, вовзращаемый скриптом
	 */
	public Object run(LuaEngine.Events event, Map<LuaEngine.Environment, Object> environment) {
		
		// Reset before each run so that a result or flag left from an earlier script is not
		// returned as this one's.
		_result = null;
		_isCompleted = false;

		LuaEngine lua = LuaEngine.getInstance();
		lua.setListener(this);
		
		try {
		
			// false: another script is running and no completion will come for this one.
			if (!lua.executeScript(event, environment)) {
				return null;
			}
			
		    // Checks every 100 ms; the calling thread stays blocked until completed sets the flag.
		    while (!_isCompleted) {
		    	try {
		    		Thread.sleep(100);
		    	} catch (InterruptedException e) {
		    		e.printStackTrace();
		    	}
		    }
		
		} catch (LuaScriptNotExistsException e) {
			// A missing script is only logged, and run returns null because _result was cleared
			// above.
			Logger.warn("LuaEngine", e.getMessage());
		}
		
		return _result;
	}

}
