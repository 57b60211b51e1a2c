// Stand-in for the LuaJava library (org.keplerproject.luajava), which no registry serves: only the
// members the project calls, written for this project on top of LuaJ (org.luaj:luaj-jse).
package org.keplerproject.luajava;

/** Error raised by a Lua state or by a Java function called from Lua. */
public class LuaException extends Exception {
    public LuaException(String message) {
        super(message);
    }
}
