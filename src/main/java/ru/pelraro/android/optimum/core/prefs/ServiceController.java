/*
 * Keeps, as a lazily created singleton, the state of one settings background task at a time:
 * started and finished flags, the latest progress and result messages, the cancelable flag and the
 * task itself. SettingsAsyncTaskWrapper drives it by calling setTaskStarted, then onTaskProgress
 * any number of times, then setTaskFinished. Each event is stored first and then forwarded to the
 * single registered listener. A screen that attaches later can poll the getters instead of waiting
 * for callbacks. Starting a new task overwrites the previous task reference and its messages.
 */
package ru.pelraro.android.optimum.core.prefs;

public class ServiceController {
	
	/**
	 * Receives the same message strings that the controller stores, right after it stores them.
	 */
	public static interface IProgressListener {
		public void onTaskProgress(String message);
		public void onTaskStarted(String message);
		public void onTaskFinished(String message);
	}
	
	private static ServiceController instance = null;
	
	private boolean _taskStarted = false;
	/**
	 * Set by setTaskFinished and lowered only by clearTaskFinished or by the next setTaskStarted,
	 * so a result can still be read after the listener has gone.
	 */
	private boolean _taskFinished = false;
	private String _taskProgressMessage = "";
	private String _taskResultMessage = "";
	private IProgressListener _listener = null;
	private boolean _cancelable = false;
	
	private SettingsAsyncTaskWrapper<?> _task = null;
	
	
	public static ServiceController getInstance() {
		if (instance == null) {
			instance = new ServiceController();
		}
		
		return instance;
	}
	
	private ServiceController() {
		_taskStarted = false;
		_taskProgressMessage = "";
		_taskResultMessage = "";
		_listener = null;
	}
	
	public boolean isTaskStarted() {
		return _taskStarted;
	}
	
	public boolean isTaskFinished() {
		return _taskFinished;
	}
	
	public void clearTaskFinished() {
		_taskFinished = false;
	}
	
	public String getTaskProgressMessage() {
		return _taskProgressMessage;
	}
	
	public String getTaskResultMessage() {
		return _taskResultMessage;
	}
	
	public void setProgressListener(final IProgressListener listener) {
		_listener = listener;
	}
	
	/**
	 * State is updated before the listener is called, so a listener that reads the getters sees
	 * the new task's values.
	 */
	public void setTaskStarted(final SettingsAsyncTaskWrapper<?> task, final String message, boolean cancelable) {
		_task = task;
		_cancelable = cancelable;
		_taskStarted = true;
		_taskFinished = false;
		_taskProgressMessage = message;
		if (_listener != null) {
			_listener.onTaskStarted(message);
		}
	}
	
	public void setTaskFinished(final String message) {
		_taskStarted = false;
		_taskFinished = true;
		_taskResultMessage = message;
		if (_listener != null) {
			_listener.onTaskFinished(message);
		}
		// The task is released only after the listener returns, so cancelTask called from within
		// onTaskFinished still reaches it.
		_task = null;
	}
	
	public void onTaskProgress(String message) {
		_taskProgressMessage = message;
		if (_listener != null) {
			_listener.onTaskProgress(message);
		}
	}
	
	public IProgressListener getListener() {
		return _listener;
	}
	
	/**
	 * Returns true when there is no task or the task is not cancelable; otherwise returns
	 * AsyncTask.cancel(true), which is false when the task can no longer be cancelled, for example
	 * because it has already completed.
	 */
	public boolean cancelTask() {
		if (_task == null) {
			return true;
		}
		
		if (_cancelable) {
			return _task.cancel(true);
		}
		
		return true;
	}
	
	public boolean isCancelable() {
		return _cancelable;
	}
}
