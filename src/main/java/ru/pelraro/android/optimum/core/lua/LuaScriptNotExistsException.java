/*
 * Thrown when no stored script exists for a key; it keeps that key for getScriptName and includes
 * it in the message.
 */
package ru.pelraro.android.optimum.core.lua;

public class LuaScriptNotExistsException extends Exception {
    private static final long serialVersionUID = 1L;
    private String _scriptName = null;

    public LuaScriptNotExistsException(String script) {
        super(String.format("Script %s does not exist in DB", script));

        _scriptName = script;
    }

    public String getScriptName() {
        return _scriptName;
    }
}
