/*
 * Runs the Lua SessionAccept event for one session, but only when its first document is accepted
 * or unaccepted. Otherwise it reports completion straight to the listener. Either way the
 * environment carries the context, the session, the in-script flag and a one-element session list.
 */
package ru.pelraro.android.optimum.ui.states;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.lua.ILuaListener;
import ru.pelraro.android.optimum.lua.LuaEngine;
import ru.pelraro.android.optimum.lua.LuaScriptNotExistsException;

public class LuaScripts {
	
	/**
	 * The environment is built before the run check, so a listener called directly still receives
	 * it.
	 */
	public static void onSessionAccept(Session scriptSession, Context context, 
			ILuaListener listener, boolean isInScript) throws LuaScriptNotExistsException
	{
		Map<LuaEngine.Environment, Object> env = new HashMap<LuaEngine.Environment, Object>();
		env.put(LuaEngine.Environment.Context, context);
		env.put(LuaEngine.Environment.Session, scriptSession);
		env.put(LuaEngine.Environment.isInScript, isInScript);
		// Sessions gets a list holding just this session; with a null scriptSession that list
		// holds a single null.
		ArrayList<Session> sessions = new ArrayList<Session>();
		sessions.add(scriptSession);
		env.put(LuaEngine.Environment.Sessions, sessions);

		boolean isRan = false;
		// Only the first document's state decides whether the script runs; a null or empty session
		// skips it.
		if(scriptSession != null && scriptSession.size() > 0) {
			Document document = scriptSession.first();
			if(document.isAccepted() || document.isUnaccepted()) {
				isRan = true;
				// A supplied listener is told of the script's completion by the engine; without one,
				// the listener the caller set on the engine stays.
				if (listener != null) {
					LuaEngine.getInstance().setListener(listener);
				}
				LuaEngine.getInstance().executeScript(LuaEngine.Events.SessionAccept, env);
			}
		}
		// When the script was skipped, this call stands in for the engine's completion callback,
		// with an empty function name and no result or error.
		if(!isRan && listener != null) {
			listener.completed("", null, null, env);
		}
	}
	

	/**
	 * Same as the four-argument form with isInScript false.
	 */
	public static void onSessionAccept(Session scriptSession, Context context, ILuaListener listener) throws LuaScriptNotExistsException {
		onSessionAccept(scriptSession, context, listener, false);
	}
}
