/*
 * Runs the SessionAccept Lua event for a session whose first document is accepted or unaccepted.
 * It passes an environment map holding the context, the session, the isInScript flag and a
 * one-element session list. When the script is not run, a supplied listener is called directly
 * with an empty string, two nulls and the same map.
 */
package ru.pelraro.android.optimum.core.states;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.pelraro.android.optimum.core.lua.ILuaListener;
import ru.pelraro.android.optimum.core.lua.LuaEngine;
import ru.pelraro.android.optimum.core.lua.LuaScriptNotExistsException;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.states.Session;

public class LuaScripts {

	public static void onSessionAccept(Session session, Context context, ILuaListener listener, boolean isInScript) throws LuaScriptNotExistsException {
		Map<LuaEngine.Environment, Object> env = new HashMap<LuaEngine.Environment, Object>();
		
		env.put(LuaEngine.Environment.Context, context);
		env.put(LuaEngine.Environment.Session, session);
		env.put(LuaEngine.Environment.isInScript, isInScript);

		// The list holds the session even when it is null, so Sessions is always a one-element
		// list that may contain null.
		ArrayList<Session> sessions = new ArrayList<Session>();
		sessions.add(session);
		env.put(LuaEngine.Environment.Sessions, sessions);
		
		boolean isRan = false;
		if (session != null && session.size() > 0) {
			
			final Document doc = session.first();
			// Only the first document's state decides whether the script runs; the other documents
			// in the session are not checked.
			if (doc.isAccepted() || doc.isUnaccepted()) {
				isRan = true;
				// A supplied listener is told of the script's completion by the engine; without one,
				// the listener the caller set on the engine stays.
				if (listener != null) {
					LuaEngine.getInstance().setListener(listener);
				}
				LuaEngine.getInstance().executeScript(LuaEngine.Events.SessionAccept, env);
			}
		}
			
		if (!isRan && listener != null) {
			// Called synchronously on the caller's thread before this method returns.
			listener.completed("", null, null, env);				
		}
	}
	
	/**
	 * Overload that passes false for isInScript.
	 */
	public static void onSessionAccept(Session session, Context context, ILuaListener listener) throws LuaScriptNotExistsException {
		LuaScripts.onSessionAccept(session, context, listener, false);
	}
}
