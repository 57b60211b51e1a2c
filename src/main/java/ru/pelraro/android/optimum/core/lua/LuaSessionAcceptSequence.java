/*
 * Calls LuaScripts.onSessionAccept for each session in the list, one after another. An internal
 * listener, installed on the engine, starts the next step whenever the previous one completes.
 * When the index passes the end of the list, or a step's script is missing, the engine listener is
 * cleared and the caller's listener receives the outcome of the last step.
 */
package ru.pelraro.android.optimum.core.lua;

import android.content.Context;

import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.core.lua.LuaEngine.Environment;
import ru.pelraro.android.optimum.core.states.LuaScripts;
import ru.pelraro.android.optimum.logic.states.Session;

public class LuaSessionAcceptSequence {
    private int _index = 0;
    private boolean _run = false;

    private final ILuaListener _listenerSequence = new ILuaListener() {
        @Override
        public void completed(String scriptName, Object result, Exception except, Map<Environment, Object> environment) {
            Logger.debug("Sequence", "Step complete: %d", _index);

            execute(scriptName, result, except, environment);
        }
    };

    private final ILuaListener _listener;

    private final List<Session> _session;

    private final Context _context;

    public LuaSessionAcceptSequence(ILuaListener listener, Context context, List<Session> session) {
        _listener = listener;
        _session = session;
        _context = context;
    }

    public void execute() {
        if (!_run) {
            _run = true;

            // The first call has no previous result, so an empty list reports nulls to the caller
            // at once.
            execute(null, null, null, null);
        }
    }

    private void execute(String scriptName, Object result, Exception except, Map<Environment, Object> environment) {
        boolean step = false;
        Logger.debug("Sequence", "Step index: %d", _index);

        if (_index < _session.size()) {

            LuaEngine.getInstance().setListener(_listenerSequence);

            try {
                LuaScripts.onSessionAccept(_session.get(_index), _context, null, true);

                step = true;

                Logger.debug("Sequence", "Step start: %d", _index);
            } catch (LuaScriptNotExistsException e) {
            }
        }

        if (!step) {

            LuaEngine.getInstance().setListener(null);

            _listener.completed(scriptName, result, except, environment);
        }

        // The increment also runs after the final report; execute() starts the chain only once per
        // object, because _run is never reset.
        _index++;
    }
}
