/*
 * Runs an event script synchronously. It registers itself as the engine's listener, starts the
 * script, then sleeps in 100 ms steps until completed sets the flag. The completion arrives
 * through onPostExecute, so run must not be called on the thread that delivers it, or the loop
 * never ends.
 */
package ru.pelraro.android.optimum.core.lua;

import java.util.Map;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.core.lua.LuaEngine.Environment;
import ru.pelraro.android.optimum.core.lua.LuaEngine.Events;

public class LuaScriptPerformer implements ILuaListener {
    private Object _result = null;
    private volatile boolean _isCompleted = false;

    @Override
    public void completed(String scriptName, Object result, Exception except, Map<Environment, Object> environment) {
        // The result is written before the volatile flag, so the polling loop sees it once the
        // flag is set; the exception is discarded.
        _result = result;
        _isCompleted = true;
    }

    public Object run(Events key, Map<Environment, Object> environment) {
        _result = null;

        _isCompleted = false;

        LuaEngine engine = LuaEngine.getInstance();

        engine.setListener(this);

        try {

            // When another script is already running this returns false and no completion will
            // arrive, so there is nothing to wait for.
            if (!engine.executeScript(key, environment)) {
                return null;
            }

            while (!_isCompleted) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        } catch (LuaScriptNotExistsException e) {
            Logger.warn(LuaEngine.LOG_NAME, e.getMessage());
        }

        // Null when the script is missing, when another script is running, or when the script
        // returned nothing.
        return _result;
    }
}
