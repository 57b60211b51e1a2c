/*
 * Runs Lua scripts stored in the database, one at a time, on one shared LuaState inside an
 * AsyncTask. The singleton constructor opens the Lua libraries, publishes the engine as the global
 * Context, and exports LuaFunctions and EnvironmentConstants as globals. executeScript starts a
 * task whose background step binds the environment values as globals, locks the activity's
 * orientation, puts the init script in front of the event script, runs the result under
 * debug.traceback and then restores orientation. onPostExecute passes the result or the exception
 * to the weakly held listener.
 */
package ru.pelraro.android.optimum.lua;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.view.Display;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaException;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.logic.LuaScript;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.sync.SyncProcess;
import ru.pelraro.android.optimum.ui.data.BalanceDataController;
import ru.pelraro.android.optimum.ui.data.DayResultsDataController;
import ru.pelraro.android.optimum.ui.data.TargetsDataController;

public class LuaEngine
{
	public static final String LOG_NAME = "LuaEngine";
	/**
	 * Created eagerly when the class loads. A LuaException during setup is only logged, so the
	 * engine may be left partly set up.
	 */
	private static LuaEngine _instance = new LuaEngine();

	public enum SyncResult
	{
		None,
		Complete,
		Error,
		Timeout
	}

	/**
	 * Keys that callers put in the environment map. Name is the Lua global that each value is
	 * bound to before a run.
	 */
	public enum Environment
	{
		Context("Context"),
		Document("Document"),
		Session("Session"),
		Sessions("Sessions"),
		isInScript("isInScript");
		
		public final String Name;
		
		private Environment(String name)
		{
			Name = name;
		}
	}
	
	/**
	 * Each key is the name under which the event's script is stored and looked up through
	 * getScript.
	 */
	public enum Events
	{		
		CloseDayBefore("closeDay.before"),
		CloseDayAfter("closeDay.after"),
		OpenDay("openDay"),
		SessionAccept("session.Accept"),
		SessionAcceptBefore("session.Accept.before"),
		MenuItems("menuitems"),
		CheckXReport("CheckXReport"),
		ScriptFinish("script.onFinish");

		private final String _key; 
		
		private Events(String key)
		{
			_key = key;
		}
		
		public String getKey()
		{
			return _key;
		}
	}
	
	/**
	 * exportObjects pushes these once as Lua globals, so scripts can use dialog results, dialog
	 * styles, filters, tabs, document codes and sync types by name.
	 */
	private enum EnvironmentConstants
	{
		/**
		 * Button ids that let a script compare a dialog Monitor result with Yes, No or Cancel.
		 */
		DialogNegative("No", DialogInterface.BUTTON_NEGATIVE),
		DialogPositive("Yes", DialogInterface.BUTTON_POSITIVE),
		DialogNeutral("Cancel", DialogInterface.BUTTON_NEUTRAL),
		
		DialogStyleOk("DialogOk", LuaDialogs.Styles.Ok),
		DialogStyleYesNo("DialogYesNo", LuaDialogs.Styles.YesNo),
		DialogStyleYesNoCancel("DialogYesNoCancel", LuaDialogs.Styles.YesNoCancel),
		
		FilterBalanceDebtType("FilterBalanceDebtType", BalanceDataController.Filters.DebtType.key),
		FilterBalanceDebtTypeAll("DebtTypeAll", 0),
		FilterBalanceDebtTypeHave("DebtTypeHave", 1),
		FilterBalanceDebtTypeOver("DebtTypeOver", 2),
		FilterBalanceDebtTypeNo("DebtTypeNo", 3),
		
		TabBalance("TabBalance", BalanceDataController.class),
		TabTargets("TabTargets", TargetsDataController.class),
		TabDayResults("TabDayResults", DayResultsDataController.class),
		
		DocumentInvoice("DocumentInvoice", 1),
		DocumentInvoiceAction("DocumentInvoiceAction", 223),
		DocumentPayment("DocumentPayment", 56),
		DocumentOrder("DocumentOrder", 0),
		
		FilterTargetsDate("FilterTargetsDate", "FILTER_DATE"), 
		FilterTargetsState("FilterTargetsState", "FILTER_STATE"),
		FilterTargetsUnachieved("TargetStateUnachieved", TargetsDataController.FILTER_STATE_UNACHIVED),
		FilterTargetsAchieved("TargetStateAchieved", TargetsDataController.FILTER_STATE_ACHIVED),
		
		SyncInitial("SyncInitial", SyncProcess.Type.Initial),
		RequestReport("RequestReport", SyncProcess.Type.RequestReport), 
		SyncDefault("SyncDefault", SyncProcess.Type.Default), 
		SyncBalanceRequest("SyncBalanceRequest", SyncProcess.Type.BalanceRequest),
		SyncDocumentsHeaders("SyncDocumentsHeaders", SyncProcess.Type.BalanceDocuments),

		FiscalBillPrinted("FiscalBillPrinted", 1626),
		EXTRA_STREAM("EXTRA_STREAM", Intent.EXTRA_STREAM);
		
		public final String Name;
		public final Object Value;
		
		private EnvironmentConstants(String name, Object value)
		{
			Name = name;
			Value = value;
		}
	}
	
	/**
	 * Shared by every run. Globals set by one script or one environment stay visible to later
	 * runs.
	 */
	private LuaState							_state = null;
	/**
	 * Holds only the most recent task. Together with _isCompleted it decides whether a new script
	 * may start.
	 */
	private AsyncTask<TaskParams, Void, LuaResult>	_task = null;
	/**
	 * Held weakly, so the engine does not keep the listener alive. A listener that has been
	 * collected simply gets no callback.
	 */
	private WeakReference<ILuaListener>			_listener = null;
	
	/**
	 * Cleared when a task's background step begins and set again in onPostExecute.
	 */
	private boolean								_isCompleted = false;
	
	/**
	 * The orientation the activity requested before the script ran, put back by afterScript.
	 */
	private int									_currentOrientationSettings = 0;
	
    private LuaEngine()
    {
        try
        {
    		_state = LuaStateFactory.newLuaState();

        	_state.openLibs();
    		// Environment.Context is also named Context, so a Context entry in a run's environment
    		// overwrites this global with that object.
    		_state.pushObjectValue(this);
    		_state.setGlobal("Context");

    		exportFunctions(_state);
    		exportObjects(_state);
    	}
    	catch (LuaException e)
    	{
    		Logger.error("LuaEngine", "Could not load LuaEngine. %s", e.getMessage());
    	}
    }
    
    public static LuaEngine getInstance()
    {
    	return _instance;
    }
    
    private AsyncTask<TaskParams, Void, LuaResult> createTask()
    {
    	// Each call replaces _task, so getTaskStatus only ever looks at the newest task.
    	_task = new AsyncTask<TaskParams, Void, LuaResult>()
    	{
    		// Kept so that onPostExecute can hand the same environment map to the listener.
    		private TaskParams _data = null;
    		
    		@Override
    		protected LuaResult doInBackground(TaskParams... params)
    		{
    			_isCompleted = false;
    			
    			Object o = null;
    			Exception exception = null;
    			
    			// With no usable parameter, the step returns null and onPostExecute notifies no
    			// one.
    			if (params == null || params.length <= 0 || params[0] == null)
    			{
    				return null;
    			}
    			
    			// Every failure is stored in the LuaResult instead of propagating, so it reaches
    			// the listener through onPostExecute.
    			try
    			{
    				_data = params[0];
    				
    				Logger.debug(LOG_NAME, "before script execution %s", _data.getScriptName());
    				o = doExecution(_data.getScript(), _data.getEnvironment());
    			}
    			catch (LuaExecutionException e)
    			{
    				exception = e;
    			}
    			catch (LuaException e)
    			{
    				exception = e;
    			}
    			catch (Exception e)
    			{
    				exception = e;
    			}
    			
    			return new LuaResult(_data.getScriptName(), o, exception);
    		}
    		
    		@Override
    		protected void onPostExecute(LuaResult luaResult)
    		{
    			// Runs on the UI thread after doInBackground, so the listener callback and the
    			// completion flag change happen there.
    			_isCompleted = true;
    			
    			if (luaResult != null)
    			{
    				Exception ex = luaResult.getException();
    				
    				// Only script errors are logged here. The exception of any kind is still
    				// passed on to the listener.
    				if (ex instanceof LuaExecutionException)
    				{
    					LuaExecutionException err = (LuaExecutionException)ex;
    					
    					Logger.debug(LOG_NAME, "Exception occured during script execution. %s", err.getMessage());
    				}
    				
    				// With no listener ever set, the result is dropped.
    				if (_listener != null)
    				{
    					ILuaListener l = _listener.get();
    					
    					if (l != null)
    					{
    						Logger.debug(LOG_NAME, "Scipt completed. Notify listener.");
    						l.completed(luaResult.getScriptName(), luaResult.getResult(), luaResult.getException(), _data.getEnvironment());
    					}
    					else
    					{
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
     * Each LuaFunctions entry is registered as a Lua global function under its keyword.
     */
    private void exportFunctions(LuaState state) throws LuaException
    {
    	for (LuaFunctions function : LuaFunctions.values())
    	{
    		JavaFunction jfunction = function.getFunction(state);
    		jfunction.register(function.keyword());
    	}
    }
    
    private void exportObjects(LuaState state) throws LuaException
    {
    	for (EnvironmentConstants var : EnvironmentConstants.values())
    	{
    		state.pushObjectValue(var.Value);
    		state.setGlobal(var.Name);
    	}
    }
    
    /**
     * Returns false and starts nothing while the previous task is unfinished. Otherwise it starts
     * a new task with the given name, source and environment. Before any script has run,
     * getTaskStatus reports FINISHED, so the first call always starts.
     */
    public boolean executeScript(String scriptName, String script, Map<Environment, Object> environment)
    {    	
    	if (getTaskStatus() == Status.FINISHED)
    	{
        	TaskParams params = new TaskParams(scriptName, script, environment);
        	AsyncTask<TaskParams, Void, LuaResult> task = createTask();
        	
        	// AsyncTask.execute runs the background step off the calling thread, so true means the
        	// script started, not that it finished.
        	task.execute(params);
        	
        	return true;
        }
    	else
    	{
    		// Only one script can run at the same time
    		Logger.info(LOG_NAME, "Script %s didn't run due to only one script can run at the same time.", scriptName);
    	}
    	
    	return false;
    }
    
    static LuaScript getScript(String scriptName)
    {
    	// The script name is used as the persistent key. Callers treat a null return as no script.
    	return (LuaScript) PersistentFacade.getInstance().get(LuaScript.class, scriptName);
    }
    
    /**
     * Script execution.
     * 
     * @param event - event whose script is executed
     * @param environment - set of objects will be passed to Lua
     * @return - true if the script was started
     * @throws LuaScriptNotExistsException
     */
    public boolean executeScript(Events event, Map<Environment, Object> environment) throws LuaScriptNotExistsException
    {    	
    	LuaScript script = getScript(event.getKey());
    
    	if (script == null)
    	{
    		throw new LuaScriptNotExistsException(event.getKey());
    	}

    	// The script's own event field, not the enum key, becomes the name reported to the
    	// listener.
    	return executeScript(script.getEvent(), script.getScript(), environment);
    }
    
    public boolean isScriptExists(Events event)
    {
    	LuaScript script = getScript(event.getKey());
    	
    	return script != null;
    }
    
    private Object doExecution(String script, Map<Environment, Object> environment) throws LuaExecutionException, LuaException
    {
    	// cleanup stack.
    	_state.setTop(0);
    
    	// setup environment
    	setupEnvironment(environment);
    	
    	// execute
    	beforeScript(environment);
    	    	
    	// Holds the Lua status. 0 means success, and any other value turns into a
    	// LuaExecutionException after orientation has been restored.
    	int result = 0;
    	String errorMessage = null;
    	
    	try
    	{
        	Logger.debug(LOG_NAME, "Load initialization script...");
    		
    		// The init script, if one is stored, is put in front with a CRLF so its definitions
    		// load in the same chunk before the event script runs. Without one, the source is just
    		// a line break followed by the script.
    		LuaScript scriptInit = getScript("init");

    		String source = (scriptInit != null) ? scriptInit.getScript() : "";
    		source += "\r\n" + script;
    		
        	Logger.debug(LOG_NAME, "Load initialization script injected");
    		
    		// Compiles the chunk onto the top of the stack without running it. A nonzero status
    		// skips execution and leaves the error message on top.
    		result = _state.LloadString(source);

    		if (result == 0)
    		{
    			// push debug.traceback function on stack to output correct execution error message
    			_state.getGlobal("debug");
    			// After getGlobal and getField the stack holds chunk, debug, traceback. remove(-2)
    			// drops debug, and insert(-2) moves traceback below the chunk, so pcall finds its
    			// error handler at index -2.
    			_state.getField(-1, "traceback");
    			_state.remove(-2);
    			_state.insert(-2);
    			
            	Logger.debug(LOG_NAME, "LuaState intialized. Start script execution...");
            	// Asks for one result, so on success the script's return value, or nil, is on top.
            	// On failure the traceback text is on top.
            	result = _state.pcall(0, 1, -2);
    		}
    		
    		// Whether the nonzero status came from loading or from running, the top of the stack
    		// is the error text.
    		errorMessage = (result != 0) ? _state.toString(-1) : null;
    	}
    	catch (Exception e)
    	{
    		Logger.error(LOG_NAME, "Unexpected error occured", e);
    	}
    	
    	Logger.debug(LOG_NAME, "Script execution completed!");
    	
    	// Orientation is restored before any error is thrown, so a failed script still releases
    	// the lock.
    	afterScript(environment);
    	
    	if (result != 0)
    	{
    		throw new LuaExecutionException(result, errorMessage);
    	}
    	
    	Logger.debug(LOG_NAME, "Errors did not occur during the execution of script");
    	 
    	// Converts the top of the stack, the script's single return value, into a Java object.
    	Object o = _state.toJavaObject(-1);
    	
    	return o;
    }
    
    /**
     * Locks orientation only when Context is an Activity. Any other value leaves orientation
     * untouched.
     */
    private void beforeScript(Map<Environment, Object> environment)
    {
    	Logger.debug(LOG_NAME, "Before script prepare start");
    	
    	Object o = environment.get(Environment.Context);
    	
    	if (o instanceof Activity)
    	{
    		Activity context = (Activity)o;
    		
    		int orientation = context.getRequestedOrientation();
    		
    		// remember original orientation
    		_currentOrientationSettings = orientation;

    		// fixing current orientation
    		Display d = context.getWindowManager().getDefaultDisplay();
    		
			// Rotation alone does not tell portrait from landscape, so it is checked against the
			// sign of width minus height.
			int result = d.getRotation();
    		int delta = d.getWidth() - d.getHeight();
    	
    		// A rotation code is shifted by one quarter turn (staying in 0..3) when the width and
    		// height disagree with the usual shape, e.g. wider than tall at rotation 0.
    		if (((delta > 0) && (result == 0)) || ((delta > 0) && (result == 2)) ||
    			((delta < 0) && (result == 1)) || ((delta < 0) && (result == 3)))
    		{
    			result = (result + 1) % 4;
    		}
    		
    		// For example, rotation 0 on a 1280x800 display gives delta 480, so result becomes 1
    		// and the activity is locked to landscape. Rotation 3 on a taller-than-wide display
    		// becomes (3+1)%4 = 0, which is portrait.
    		switch (result)
    		{
    		case 0: context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); break;
    		case 1: context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); break;
    		case 2: context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT); break;
    		case 3: context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); break;
    		}

    		Logger.debug(LOG_NAME, "Before script orientation locked");
    	}
    	
    	Logger.debug(LOG_NAME, "Before script prepare complete");
    }
    
    /**
     * Puts back the orientation saved by beforeScript. The saved value is only updated when an
     * Activity was passed as Context.
     */
    private void afterScript(Map<Environment, Object> environment)
    {
    	Logger.debug(LOG_NAME, "After script start");

    	Object o = environment.get(Environment.Context);
    	
    	if (o instanceof Activity)
    	{
    		Activity context = (Activity)o;
    		
    		// restore original orientation
    		context.setRequestedOrientation(_currentOrientationSettings);
    		
    		Logger.debug(LOG_NAME, "After script Dialog hiden");
    	}
    	
    	Logger.debug(LOG_NAME, "After script complete");
    }
    
    /**
     * Only keys present in the map are bound. A key left out keeps whatever global an earlier run
     * set, and a key mapped to null is still pushed.
     */
    private void setupEnvironment(Map<Environment, Object> environment) throws LuaException
    {
    	// setup environment
    	if (environment != null)
    	{
    		for (Environment i : Environment.values())
    		{
    			if (environment.containsKey(i))
    			{
    				_state.pushObjectValue(environment.get(i));
    				_state.setGlobal(i.Name);
    			}
    		}
    	}
    }
    
    /**
     * Reads an asset as text one line at a time and adds \n after each line. An empty asset gives
     * an empty string.
     */
    private String readFile(String fileName) throws IOException
    {
   		AssetManager manager = OptimumApplication.app().getAssets();
    	InputStream inputStream = manager.open(fileName);
    	
		String line;
    	BufferedReader buffer = null;

    	StringBuilder scriptSource = new StringBuilder();
    	
    	
		try
		{
			buffer = new BufferedReader(new InputStreamReader(inputStream));
			while ((line = buffer.readLine()) != null)
			{
			    scriptSource.append(line).append("\n");
			}
		}
		finally
		{
	    	// Closing the reader also closes the wrapped asset stream.
	    	if (buffer != null)
	    	{
	    		buffer.close();
	    	}
		}
    	
    	return scriptSource.toString();
    }
    
    /**
     * Replaces any earlier listener, so only one listener is told about each run.
     */
    public void setListener(ILuaListener listener)
    {
    	this._listener = new WeakReference<ILuaListener>(listener);
    }

    /**
     * Returns FINISHED when there is no task or the last one has reached onPostExecute. Otherwise
     * the task's own status, PENDING or RUNNING, blocks new scripts.
     */
    private Status getTaskStatus()
	{
		Status s = Status.FINISHED;

		if (_task != null && !_isCompleted)
		{
			s = _task.getStatus();
		}

		return s;
	}
    
   
    /**
     * Carries one run's name, source and environment map into the task. The map is shared by
     * reference, not copied.
     */
    class TaskParams
    {
    	String _scriptName = null;
    	String _script;
    	Map<Environment, Object> _environment;
    	
    	public TaskParams(String scriptName, String script, Map<Environment, Object> environment)
    	{
    		_script = script;
    		_environment = environment;
    		_scriptName = scriptName;
    	}
    	
    	public String getScript()
    	{
    		return _script;
    	}
    	
    	public Map<Environment, Object> getEnvironment()
    	{
    		return _environment;
    	}
    	
    	public String getScriptName()
    	{
    		return _scriptName;
    	}
    }
    
    /**
     * The outcome of one run, passed from doInBackground to onPostExecute. The result is null when
     * an exception was caught.
     */
    private class LuaResult
    {
    	private String _scriptName = null;
    	private Exception _exception = null;
    	private Object _result = null;
    	
    	public LuaResult(String scriptName, Object result, Exception e)
    	{
    		_exception = e;
    		_result = result;
    		_scriptName = scriptName;
    	}
    	
    	public Exception getException()
    	{
    		return _exception;
    	}
    	
    	public Object getResult()
    	{
    		return _result;
    	}
    	
    	public String getScriptName()
    	{
    		return _scriptName;
    	}
    }
}
