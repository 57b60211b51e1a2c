/*
 * Callback told when a script finishes: its name, result or exception, and environment.
 */
package ru.pelraro.android.optimum.core.lua;

import java.util.Map;

import ru.pelraro.android.optimum.core.lua.LuaEngine.Environment;

public interface ILuaListener {
    public void completed(String scriptName, Object result, Exception except, Map<Environment, Object> environment);
}
