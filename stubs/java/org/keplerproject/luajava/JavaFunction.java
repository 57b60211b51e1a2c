// Stand-in for the LuaJava library (org.keplerproject.luajava), which no registry serves: only the
// members the project calls, written for this project on top of LuaJ (org.luaj:luaj-jse).
package org.keplerproject.luajava;

/**
 * A Java function callable from Lua. While {@link #execute()} runs, the stack of {@link #L} holds
 * the function itself at index 1 and the Lua arguments from index 2; execute pushes its results
 * and returns how many it pushed.
 */
public abstract class JavaFunction {
    protected LuaState L;

    public JavaFunction(LuaState L) {
        this.L = L;
    }

    public abstract int execute() throws LuaException;

    /** Makes the function a global of the state under the given name. */
    public void register(String name) throws LuaException {
        L.registerFunction(name, this);
    }
}
