/*
 * Tracks one long-running settings task in a single shared instance, so a screen that attaches
 * later can still show its state. The task side calls setTaskStarted, onTaskProgress and
 * setTaskFinished. Each call updates the stored flags and messages, then forwards to the current
 * IProgressListener if one is set. A listener set after these calls can read the last caption,
 * progress or result from the getters. The finished flag stays true until clearTaskFinished or the
 * next start.
 */
package ru.pelraro.android.optimum.ui.prefs;

import android.app.Activity;

public class ServiceController {
	static private ServiceController sc=null;
	private SettingsAsyncTaskWrapper<?> _task = null; 
	private boolean _taskStarted = false;
	private boolean _taskFinished = false;
	private String _taskProgressMessage="";
	private String _taskResultMessage="";
	private IProgressListener _listener = null;
	private boolean _cancelable = false;

	private ServiceController() {
		_taskStarted=false;
		_taskProgressMessage="";
		_taskResultMessage="";
		_listener=null;				
	}
	
	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	static public ServiceController getInstance() {	
		if (sc==null)
			sc = new ServiceController();

		return sc;
	}
	
	public boolean isTaskStarted() {
		return _taskStarted;
	}
	
	public boolean isTaskFinished() {
		return _taskFinished;
	}
	
	public void clearTaskFinished() {
		_taskFinished= false;	
	}
	
	public String getTaskProgressMessage()	{
		return _taskProgressMessage;
	}

	public String getTaskResultMessage()	{
		return _taskResultMessage;
	}
	
	public void setTaskStarted(SettingsAsyncTaskWrapper<?> asyncTask, String caption, boolean cancelable) {
		_task = asyncTask;	
		_cancelable = cancelable;
		_taskStarted=true;
		_taskFinished=false;
		_taskProgressMessage=caption;
		if (_listener!=null) {
			_listener.onTaskStarted(caption);
		}
	}
	
	/**
	 * Drops the task reference after notifying, so a later cancelTask returns true without
	 * touching the finished task.
	 */
	public void setTaskFinished(String resultMsg) {
		_taskStarted=false;
		_taskFinished=true;
		_taskResultMessage=resultMsg;
		if (_listener!=null) {
			_listener.onTaskFinished(resultMsg);
		}
		_task = null;
	}
	
	public void setProgressListener(IProgressListener listener) {
		_listener=listener;		
	}
	
	public void onTaskProgress(String progress) {
		_taskProgressMessage=progress;
		if (_listener!=null) {
			_listener.onTaskProgress(progress);
		}				
	}

	public Activity getActivity() {
		return _listener != null ? _listener.getActivity() : null;
	}

	public boolean cancelTask() {
		// Returns true when there is no task or it is not cancelable. Otherwise returns the task's
		// cancel(true) result.
		return _task != null && _cancelable ? _task.cancel(true) : true;
	}

	public boolean isCancelable() {
		return _cancelable;
	}

	public interface IProgressListener{
		public void onTaskStarted(String caption);
		public void onTaskProgress(String progress);
		public void onTaskFinished(String resultMsg);
		public Activity getActivity();
	}
}
