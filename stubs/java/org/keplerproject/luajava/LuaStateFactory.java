// Stand-in for the LuaJava library (org.keplerproject.luajava), which no registry serves: only the
// members the project calls, written for this project on top of LuaJ (org.luaj:luaj-jse).
package org.keplerproject.luajava;

/** Creates Lua states. */
public final class LuaStateFactory {
    private LuaStateFactory() {
    }

    public static LuaState newLuaState() {
        return new LuaState();
    }
}
