/*
 * Runs the Session.Accept script of every session in the list one after another, starting each
 * only after the previous one reports completion. execute() starts the chain once, and each
 * completion re-enters the private execute through _listenerSequence. Sessions without a script
 * are skipped. When the list is exhausted, the engine listener is cleared and the caller's
 * listener receives the last completion's arguments.
 */
package ru.pelraro.android.optimum.lua;

import android.app.Activity;

import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.ui.states.LuaScripts;
import ru.pelraro.android.optimum.ui.states.Session;

/**
 *  Последовательное выполенение скриптов событий Session.Accept
 */
public class LuaSessionAcceptSequence {
	
	private final List<Session> _session;
	private final ILuaListener _listener;
	private final Activity _context;
	/**
	 * Position of the next session to try. It is shared by the start call and every completion
	 * callback, so it advances across calls and is never reset.
	 */
	private int _index = 0;
	/**
	 * Guards against a second start; a sequence object runs at most once.
	 */
	private boolean _run = false;
	
	public LuaSessionAcceptSequence(ILuaListener listener, Activity context, 
			List<Session> session) {
		_listener = listener;
		_session = session;
		_context = context;
	}
	
	public void execute() {
		
		if (!_run) {
			_run = true;
			execute(null, null, null, null);
		}
	}
	
	/**
	 * Receives each script's completion from the engine and moves the chain to the next session.
	 */
	private final ILuaListener _listenerSequence = new ILuaListener() {
		public void completed(String scriptName, Object result,	Exception exception,
				Map<LuaEngine.Environment, Object> environment) {
			
			Logger.debug("Sequence", "Step complete: %d", _index);
			execute(scriptName, result, exception, environment);
		}
	};
	
	private void execute(String scriptName, Object result, Exception exception,
			Map<LuaEngine.Environment, Object> environment) {
		
		boolean isCalled = false;
		Logger.debug("Sequence", "Step index: %d", _index);
				
		// Tries sessions in order until one script actually starts. For an empty list the loop is
		// skipped and the caller is notified at once with all-null arguments.
		while (!isCalled && _index < _session.size()) {
			// Set before every attempt so that the completion of the script started here reaches
			// this sequence.
			LuaEngine.getInstance().setListener(_listenerSequence);
			try {
				
				LuaScripts.onSessionAccept(_session.get(_index), _context, null, 
						true);
				
				isCalled = true;
				Logger.debug("Sequence", "Step start: %d", _index);
				
			} catch (LuaScriptNotExistsException e) {
				// No script for this session; try the next one without waiting.
				_index++;
				
			} 
		}
		
		// Nothing was started, so the chain is over. The caller gets the previous script's name,
		// result and exception, or nulls if no script ran.
		if (!isCalled) {
			LuaEngine.getInstance().setListener(null);
			_listener.completed(scriptName, result, exception, environment);
		}
		
		// Moves past the session just started, so the next completion resumes with the following
		// one.
		_index++;
	}

}
