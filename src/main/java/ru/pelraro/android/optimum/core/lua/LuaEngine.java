/*
 * Runs Lua scripts one at a time on a single shared LuaState, using an AsyncTask background
 * thread. The one instance is built when the class loads. It opens the standard libraries,
 * publishes itself as the global Context, registers each LuaFunctions entry and pushes the
 * EnvironmentConstants as globals. executeScript takes either script text or an Events key, whose
 * text it loads from PersistentFacade, and refuses to start while an earlier task is unfinished.
 * doExecution sets the environment globals, locks screen orientation, prepends the stored init
 * script and runs it under debug.traceback, then restores orientation. The result or exception
 * reaches the weakly held listener in onPostExecute.
 */
package ru.pelraro.android.optimum.core.lua;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.view.Display;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaException;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.LuaScript;
import ru.pelraro.android.optimum.logic.targets.TargetsConst;
import ru.pelraro.android.optimum.sync.process.SyncProcess;

/**
 * Engine for lua script interpretation
 *
 */

public class LuaEngine {
    public static final String LOG_NAME = "LuaEngine";

    public enum SyncResult {
        None, Complete, Error, Timeout
    }

    /**
     * Environment parameters.
     */
    public enum Environment {
        /**
         * Each Name is the Lua global under which setupEnvironment publishes the matching map
         * value; a Context entry replaces the engine object set as Context in the constructor.
         */
        Context("Context"), Document("Document"), Session("Session"), Sessions("Sessions"), isInScript("isInScript");

        public final String Name;

        Environment(String name) {
            Name = name;
        }
    }

    /**
     * Fixed values pushed once as Lua globals by exportObjects. For example, a script sees Yes
     * equal to DialogInterface.BUTTON_POSITIVE, the same code a LuaDialogs.Monitor reports, so
     * scripts can compare dialog results against these names.
     */
    private enum EnvironmentConstants {
        DialogNegative("No", DialogInterface.BUTTON_NEGATIVE), DialogPositive("Yes", DialogInterface.BUTTON_POSITIVE), DialogNeutral(
                "Cancel", DialogInterface.BUTTON_NEUTRAL), DialogStyleOk("DialogOk", LuaDialogs.Styles.Ok), DialogStyleYesNo(
                "DialogYesNo", LuaDialogs.Styles.YesNo), DialogStyleYesNoCancel("DialogYesNoCancel",
                LuaDialogs.Styles.YesNoCancel), FilterBalanceDebtType("FilterBalanceDebtType",
                "key_debt_type"), FilterBalanceDebtTypeAll("DebtTypeAll", 0), FilterBalanceDebtTypeHave(
                "DebtTypeHave", 1), FilterBalanceDebtTypeOver("DebtTypeOver", 2), FilterBalanceDebtTypeNo(
                "DebtTypeNo", 3), TabBalance("TabBalance", TabType.Balances), TabTargets("TabTargets",
                TabType.Targets), TabDayResults("TabDayResults", TabType.Additional), DocumentInvoice(
                "DocumentInvoice", 1), DocumentInvoiceAction("DocumentInvoiceAction",
                223), DocumentPayment("DocumentPayment", 56), DocumentOrder(
                "DocumentOrder", 0), FilterTargetsDate("FilterTargetsDate", "key_target_date"), FilterTargetsState(
                "FilterTargetsState", "key_target_state"), FilterTargetsUnachieved(
                "TargetStateUnachieved", TargetsConst.FILTER_STATE_UNACHIVED), FilterTargetsAchieved(
                "TargetStateAchieved", TargetsConst.FILTER_STATE_ACHIVED), SyncInitial("SyncInitial",
                SyncProcess.Type.Initial), RequestReport("RequestReport", SyncProcess.Type.RequestReport), SyncDefault("SyncDefault",
                SyncProcess.Type.Default), SyncBalanceRequest("SyncBalanceRequest", SyncProcess.Type.BalanceRequest), SyncDocumentsHeaders(
                "SyncDocumentsHeaders", SyncProcess.Type.BalanceDocuments), FiscalBillPrinted("FiscalBillPrinted",
                1626), EXTRA_STREAM("EXTRA_STREAM", "android.intent.extra.STREAM");

        public final String Name;
        public final Object Value;

        EnvironmentConstants(String name, Object value) {
            Name = name;
            Value = value;
        }
    }

    // ////////////////////////////////////////Singleton implementation
    private static LuaEngine _instance = new LuaEngine();

    /**
     * The instance is created eagerly with the class, so the LuaState and its globals are set up
     * once per process.
     */
    public static LuaEngine getInstance() {
        return _instance;
    }

    /**
     * If a setup step throws LuaException, it is only logged and the later steps are skipped,
     * leaving the state partly set up.
     */
    private LuaEngine() {
        try {
            _state = LuaStateFactory.newLuaState();

            _state.openLibs();

            // Scripts see the engine itself as Context until an environment map supplies a Context
            // value.
            _state.pushObjectValue(this);
            _state.setGlobal("Context");

            exportFunctions(_state);
            exportObjects(_state);
        } catch (LuaException e) {
            Logger.error(LOG_NAME, "Could not load LuaEngine. %s", e.getMessage());
        }

    }

    // //////////////////////////////////////////////////

    // lua engine
    private LuaState _state = null;
    // lua executor
    private AsyncTask<TaskParams, Void, LuaResult> _task = null;
    // listener
    private WeakReference<ILuaListener> _listener = null;
    // status of task completion
    private boolean _isCompleted = false;
    // orientation of container
    private int _currentOrientationSettings = 0;

    // Task result
    private class LuaResult {
        private String _scriptName = null;
        private Exception _exception = null;
        private Object _result = null;

        public LuaResult(String scriptName, Object result, Exception e) {
            _exception = e;
            _result = result;
            _scriptName = scriptName;
        }

        public Exception getException() {
            return _exception;
        }

        public Object getResult() {
            return _result;
        }

        public String getScriptName() {
            return _scriptName;
        }
    }

    // Task parameters
    class TaskParams {
        String _scriptName = null;
        String _script;
        Map<Environment, Object> _environment;

        public TaskParams(String scriptName, String script, Map<Environment, Object> environment) {
            _script = script;
            _environment = environment;
            _scriptName = scriptName;
        }

        public String getScript() {
            return _script;
        }

        public Map<Environment, Object> getEnvironment() {
            return _environment;
        }

        public String getScriptName() {
            return _scriptName;
        }
    }

    // Script Task
    private AsyncTask<TaskParams, Void, LuaResult> createTask() {

        // Each call builds a new task and stores it in _task for getTaskStatus to inspect; an
        // AsyncTask instance can be executed only once, so reuse is not possible.
        _task = new AsyncTask<TaskParams, Void, LuaResult>() {

            // Kept so that onPostExecute can hand the same environment map to the listener.
            private TaskParams _data = null;

            @Override
            protected LuaResult doInBackground(TaskParams... params) {

                // This runs on the worker thread; the flag stays false until onPostExecute sets it
                // on the UI thread, so getTaskStatus treats the task as busy in between.
                _isCompleted = false;

                Object result = null;

                LuaResult luaResult = null;

                Exception exception = null;

                // With no usable params the task returns null, and onPostExecute then notifies no
                // listener.
                if (params != null && params.length > 0 && params[0] != null) {
                    try {
                        _data = params[0];

                        Logger.debug(LOG_NAME, "before script execution %s", _data.getScriptName());

                        // Every exception is caught into the LuaResult instead of propagating, so
                        // the listener receives it as except alongside a null result.
                        result = doExecution(_data.getScript(), _data.getEnvironment());
                    } catch (LuaExecutionException e) {
                        exception = e;
                    } catch (LuaException e) {
                        exception = e;
                    } catch (Exception t) {
                        exception = t;
                    }

                    luaResult = new LuaResult(params[0].getScriptName(), result, exception);
                }

                return luaResult;
            }

            @Override
            protected void onPostExecute(LuaResult result) {

                // Set before the listener is notified, so getTaskStatus already reports FINISHED
                // and a listener can start the next script from inside completed, as
                // LuaSessionAcceptSequence does.
                _isCompleted = true;

                if (result != null) {
                    Exception ex = result.getException();
                    // Only script failures are logged here; other exceptions reach the listener
                    // unlogged.
                    if (ex instanceof LuaExecutionException) {
                        Logger.debug(LOG_NAME, "Exception occured during script execution. %s", ex.getMessage());
                    }

                    // The listener is read only now, so one set after executeScript still receives
                    // this result; if the referent has been garbage-collected, nothing is
                    // notified.
                    if (_listener != null) {
                        ILuaListener listener = _listener.get();
                        if (listener != null) {
                            Logger.debug(LOG_NAME, "Scipt completed. Notify listener.");
                            listener.completed(result.getScriptName(), result.getResult(), result.getException(),
                                    _data.getEnvironment());
                        } else {
                            Logger.debug(LOG_NAME, "Script completed, but nobody listen for LuaEngined");
                        }
                    }
                }

                Logger.debug(LOG_NAME, "after script execution " + _data.getScriptName());
            }
        };

        return _task;
    }

    /**
     * Exports functions to engine
     */
    private void exportFunctions(LuaState state) throws LuaException {
        // Each LuaFunctions value supplies a JavaFunction bound to this state, which is registered
        // as a global under its keyword.
        for (LuaFunctions luaFunction : LuaFunctions.values()) {

            JavaFunction function = luaFunction.getFunction(state);

            function.register(luaFunction.keyword());
        }
    }

    /**
     * Exports objects to engine
     */
    private void exportObjects(LuaState state) throws LuaException {
        // Each constant is pushed and then popped into a global named by its Name.
        for (EnvironmentConstants element : EnvironmentConstants.values()) {
            state.pushObjectValue(element.Value);
            state.setGlobal(element.Name);
        }
    }

    /**
     * Executes script asyncronously
     *
     * @param environment
     *            - here can be transfered some flags or java objects
     * @return false if another script is still running
     */
    public boolean executeScript(String scriptName, String script, Map<Environment, Object> environment) {
        boolean result = true;

        AsyncTask.Status status = getTaskStatus();

        // A new task is created only when no task exists or the previous one has completed;
        // otherwise the call returns false and the script is not queued.
        if (status == AsyncTask.Status.FINISHED) {
            TaskParams params = new TaskParams(scriptName, script, environment);

            // The script runs on AsyncTask's executor, not on the calling thread, and this method
            // returns at once.
            createTask().execute(params);
        } else {
            Logger.info(LOG_NAME, "Script %s didn't run due to only one script can run at the same time.", scriptName);
            result = false;
        }

        return result;
    }

    /**
     * Looks up a stored script by key; a null return is treated by callers as a missing script.
     */
    static LuaScript getScript(String key) {
        PersistentFacade facade = PersistentFacade.getInstance();
        return facade.get(LuaScript.class, key);
    }

    /**
     * The script's event name, not the key, becomes the scriptName passed to the listener.
     */
    public boolean executeScript(Events key, Map<Environment, Object> environment)
            throws LuaScriptNotExistsException {
        LuaScript script = getScript(key.getKey());

        if (script == null)
            throw new LuaScriptNotExistsException(key.getKey());

        return executeScript(script.getEvent(), script.getScript(), environment);
    }

    public boolean isScriptExists(Events key) {
        LuaScript script = getScript(key.getKey());
        return script != null;
    }

    /**
     * Executes lua script
     *
     * @return value returned by the script
     * @throws LuaExecutionException if the script fails
     */
    private Object doExecution(String script, Map<Environment, Object> environment) throws LuaExecutionException,
            LuaException {
        // Clears anything left on the stack by the previous run, so the -1 and -2 indexes below
        // refer only to values pushed by this run.
        _state.setTop(0);

        setupEnvironment(environment);

        // Orientation is locked before loading and restored by afterScript even when loading or
        // running fails, because exceptions inside the try are caught rather than propagated.
        beforeScript(environment);

        int code = 0;
        String error = null;

        try {
            Logger.debug(LOG_NAME, "Load initialization script...");

            // The stored init script, if present, is prepended into the same chunk so its
            // definitions are visible to the event script; a missing init adds an empty prefix.
            LuaScript initialization = getScript("init");

            String script_init = initialization != null ? initialization.getScript() : "";

            String init_script = script_init + "\r\n" + script;

            Logger.debug(LOG_NAME, "Load initialization script injected");

            // Zero means the chunk compiled and sits on the stack top; a nonzero code leaves an
            // error message there instead.
            code = _state.LloadString(init_script);

            if (code == 0) {
                // Stack trace: [chunk] becomes [chunk, debug], then [chunk, debug, traceback],
                // then [chunk, traceback] after remove, then [traceback, chunk] after insert, so
                // errfunc -2 in pcall refers to traceback.
                _state.getGlobal("debug");
                _state.getField(-1, "traceback");
                _state.remove(-2);
                _state.insert(-2);

                Logger.debug(LOG_NAME, "LuaState intialized. Start script execution...");

                // Calls the chunk with no arguments and keeps exactly one result; on a runtime
                // error the message passes through traceback, so it carries a Lua stack trace.
                code = _state.pcall(0, 1, -2);
            }

            if (code == 0) {
                error = null;
            } else {
                // After a failed load or call, the stack top holds the error message, or the
                // traceback output.
                error = _state.toString(-1);
            }
        } catch (Exception e) {
            Logger.error(LOG_NAME, "Unexpected error occured", e);
        }

        Logger.debug(LOG_NAME, "Script execution completed!");

        afterScript(environment);

        if (code != 0) {
            throw new LuaExecutionException(code, error);
        } else {
            Logger.debug(LOG_NAME, "Errors did not occur during the execution of script");
            // Because pcall was asked for one result, the top holds the script's first return
            // value, padded with nil if the script returned nothing.
            return _state.toJavaObject(-1);
        }
    }

    private void beforeScript(Map<Environment, Object> environment) {
        Logger.debug(LOG_NAME, "Before script prepare start");

        // Orientation is changed only when Context is an Activity.
        Object obj = environment.get(Environment.Context);

        if (obj instanceof Activity) {
            Activity activity = (Activity)obj;

            // Saved so that afterScript can restore the Activity's previous requested orientation.
            _currentOrientationSettings = activity.getRequestedOrientation();

            // Lock the current screen orientation while the script runs
            Display display = activity.getWindowManager().getDefaultDisplay();

            int rotation = display.getRotation();
            int delta = display.getWidth() - display.getHeight();

            // The rotation index alone does not say whether the screen is portrait, so when the
            // display's shape disagrees with the index it is shifted a quarter turn to match the
            // portrait-based switch. Example: width 1280, height 800 and rotation 0 give delta 480
            // > 0, so rotation becomes 1 and LANDSCAPE is requested.
            if (delta > 0 && rotation == 0 || delta > 0 && rotation == 2 || delta < 0 && rotation == 1 || delta < 0
                    && rotation == 3)
                rotation = (rotation + 1) % 4;

            // After the shift the value is still a quarter-turn index 0..3.
            switch (rotation) {
            case 0:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 1:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 2:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case 3:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            }

            Logger.debug(LOG_NAME, "Before script orientation locked");
        }

        Logger.debug(LOG_NAME, "Before script prepare complete");
    }

    private void afterScript(Map<Environment, Object> environment) {
        Logger.debug(LOG_NAME, "After script start");
        Object context = environment.get(Environment.Context);

        if (context instanceof Activity) {
            Activity activity = (Activity)context;

            // Restores the value saved in beforeScript; the field is shared, which relies on
            // executeScript allowing one run at a time.
            activity.setRequestedOrientation(_currentOrientationSettings);

            Logger.debug(LOG_NAME, "After script Dialog hiden");
        }
        Logger.debug(LOG_NAME, "After script complete");
    }

    /**
     * Exports environment objects as lua globals
     */
    private void setupEnvironment(Map<Environment, Object> environment) throws LuaException {

        // A null map publishes nothing, and any key absent from the map keeps the global that an
        // earlier run set.
        if (environment != null) {
            for (Environment env : Environment.values()) {
                if (environment.containsKey(env)) {
                    _state.pushObjectValue(environment.get(env));
                    _state.setGlobal(env.Name);
                }
            }
        }
    }

    /**
     * Set script listener
     */
    public void setListener(ILuaListener listener) {
        // Held weakly so that the process-wide engine does not keep the listener alive; passing
        // null wraps null, so no listener is notified.
        _listener = new WeakReference<ILuaListener>(listener);
    }

    /**
     * Keys under which event scripts are stored; getScript looks them up through PersistentFacade.
     */
    public enum Events {
        CloseDayBefore("closeDay.before"), CloseDayAfter("closeDay.after"), OpenDay("openDay"), SessionAccept(
                "session.Accept"), SessionAcceptBefore("session.Accept.before"), MenuItems("menuitems"), CheckXReport(
                "CheckXReport"), ScriptFinish("script.onFinish");

        private final String _key;

        Events(String key) {
            _key = key;
        }

        public String getKey() {
            return _key;
        }
    }

    private AsyncTask.Status getTaskStatus() {
        AsyncTask.Status status = AsyncTask.Status.FINISHED;

        // A missing or completed task counts as FINISHED; otherwise the AsyncTask's own status is
        // used, for example RUNNING while doInBackground works.
        if (_task != null && !_isCompleted) {
            status = _task.getStatus();
        }

        return status;
    }
}
