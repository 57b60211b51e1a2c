// Stand-in for the LuaJava library (org.keplerproject.luajava), which no registry serves: only the
// members the project calls, written for this project on top of LuaJ (org.luaj:luaj-jse).
package org.keplerproject.luajava;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.JsePlatform;
import org.luaj.vm2.lib.jse.LuajavaLib;

import java.util.ArrayList;

/**
 * A Lua state with a value stack addressed like the C API: index 1 is the bottom, -1 the top.
 * Java objects are pushed as LuaJ userdata, so scripts call their methods as obj:method(...).
 */
public class LuaState {
    public static final int LUA_ERRRUN = 2;
    public static final int LUA_ERRSYNTAX = 3;
    public static final int LUA_MULTRET = -1;

    private Globals _globals;
    private ArrayList<LuaValue> _stack = new ArrayList<LuaValue>();

    LuaState() {
        _globals = new Globals();
    }

    /** Loads the standard libraries (base, package, table, string, math, io, os, debug...). */
    public void openLibs() {
        _globals = JsePlatform.debugGlobals();
        _globals.load(new Luajava());
    }

    /**
     * luajava.bindClass and newInstance find the program's classes, as LuaJava does, by this
     * library's class loader (LuaJ's own asks the system class loader). LuaJ makes instances of it.
     */
    public static class Luajava extends LuajavaLib {
        @Override
        protected Class classForName(String name) throws ClassNotFoundException {
            return Class.forName(name, true, LuaState.class.getClassLoader());
        }
    }

    // ---- stack ----

    private int absIndex(int idx) {
        return idx > 0 ? idx - 1 : _stack.size() + idx;
    }

    private LuaValue value(int idx) {
        int i = absIndex(idx);
        if (i < 0 || i >= _stack.size())
            return LuaValue.NIL;
        return _stack.get(i);
    }

    private LuaValue pop() {
        return _stack.remove(_stack.size() - 1);
    }

    private void push(LuaValue v) {
        _stack.add(v == null ? LuaValue.NIL : v);
    }

    public int getTop() {
        return _stack.size();
    }

    public void setTop(int idx) {
        int size = idx >= 0 ? idx : _stack.size() + idx + 1;
        while (_stack.size() > size)
            pop();
        while (_stack.size() < size)
            push(LuaValue.NIL);
    }

    public void remove(int idx) {
        _stack.remove(absIndex(idx));
    }

    /** Moves the top value to the given position, shifting the values above it up. */
    public void insert(int idx) {
        int i = absIndex(idx);
        LuaValue top = pop();
        _stack.add(i, top);
    }

    public int type(int idx) {
        return value(idx).type();
    }

    public String typeName(int type) {
        return type >= 0 && type < LuaValue.TYPE_NAMES.length ? LuaValue.TYPE_NAMES[type] : "no value";
    }

    // ---- push ----

    public void pushBoolean(boolean b) {
        push(LuaValue.valueOf(b));
    }

    public void pushNumber(double d) {
        push(LuaValue.valueOf(d));
    }

    public void pushString(String s) {
        push(s == null ? LuaValue.NIL : LuaValue.valueOf(s));
    }

    public void pushJavaObject(Object obj) {
        push(obj == null ? LuaValue.NIL : LuaValue.userdataOf(obj));
    }

    /** Booleans, numbers and strings become Lua values, any other object a userdata. */
    public void pushObjectValue(Object obj) throws LuaException {
        push(CoerceJavaToLua.coerce(obj));
    }

    // ---- read ----

    public String toString(int idx) {
        LuaValue v = value(idx);
        return v.isstring() ? v.tojstring() : null;
    }

    public int toInteger(int idx) {
        return value(idx).toint();
    }

    public double toNumber(int idx) {
        return value(idx).todouble();
    }

    /** The Java value of a stack entry: Boolean, Double, String, the object of a userdata, null for nil. */
    public Object toJavaObject(int idx) throws LuaException {
        LuaValue v = value(idx);
        switch (v.type()) {
            case LuaValue.TNIL:
            case LuaValue.TNONE:
                return null;
            case LuaValue.TBOOLEAN:
                return v.toboolean();
            case LuaValue.TNUMBER:
                return v.todouble();
            case LuaValue.TSTRING:
                return v.tojstring();
            case LuaValue.TUSERDATA:
            case LuaValue.TLIGHTUSERDATA:
                return v.touserdata();
            default:
                return v;
        }
    }

    // ---- globals and tables ----

    public void setGlobal(String name) {
        _globals.set(name, pop());
    }

    public void getGlobal(String name) {
        push(_globals.get(name));
    }

    public void getField(int idx, String name) {
        push(value(idx).get(name));
    }

    void registerFunction(String name, final JavaFunction function) {
        _globals.set(name, new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                return callJava(this, function, args);
            }
        });
    }

    /** Runs a Java function in a frame of its own: [function, arguments...]. */
    private Varargs callJava(LuaValue self, JavaFunction function, Varargs args) {
        ArrayList<LuaValue> saved = _stack;
        _stack = new ArrayList<LuaValue>();
        try {
            push(self);
            for (int i = 1; i <= args.narg(); i++)
                push(args.arg(i));
            int n;
            try {
                n = function.execute();
            } catch (LuaException e) {
                throw new LuaError(e.getMessage());
            }
            n = Math.min(Math.max(n, 0), _stack.size());
            LuaValue[] results = new LuaValue[n];
            for (int i = 0; i < n; i++)
                results[i] = _stack.get(_stack.size() - n + i);
            return LuaValue.varargsOf(results);
        } finally {
            _stack = saved;
        }
    }

    // ---- running code ----

    /** Compiles a chunk and pushes it; on a syntax error pushes the message and returns LUA_ERRSYNTAX. */
    public int LloadString(String script) {
        try {
            push(_globals.load(script, "script"));
            return 0;
        } catch (LuaError e) {
            push(LuaValue.valueOf(String.valueOf(e.getMessage())));
            return LUA_ERRSYNTAX;
        }
    }

    /**
     * Calls the function below the nArgs arguments on the top. On success its results replace them
     * (nResults of them, or all for LUA_MULTRET); on an error the message, passed through the
     * handler at errFunc when that is not 0, replaces them and LUA_ERRRUN is returned.
     */
    public int pcall(int nArgs, int nResults, int errFunc) {
        LuaValue handler = errFunc != 0 ? value(errFunc) : LuaValue.NIL;
        LuaValue[] args = new LuaValue[nArgs];
        for (int i = nArgs - 1; i >= 0; i--)
            args[i] = pop();
        LuaValue function = pop();
        try {
            Varargs results = function.invoke(LuaValue.varargsOf(args));
            int n = nResults == LUA_MULTRET ? results.narg() : nResults;
            for (int i = 1; i <= n; i++)
                push(results.arg(i));
            return 0;
        } catch (LuaError e) {
            LuaValue message = e.getMessageObject();
            if (message == null)
                message = LuaValue.valueOf(String.valueOf(e.getMessage()));
            if (handler.isfunction()) {
                try {
                    message = handler.call(message);
                } catch (LuaError ignored) {
                    // the plain message stays
                }
            }
            push(message);
            return LUA_ERRRUN;
        } catch (RuntimeException e) {
            push(LuaValue.valueOf(String.valueOf(e)));
            return LUA_ERRRUN;
        }
    }

    /** Loads and runs a chunk, leaving all its results on the stack; 0 on success. */
    public int LdoString(String script) {
        int code = LloadString(script);
        if (code != 0)
            return code;
        return pcall(0, LUA_MULTRET, 0);
    }
}
