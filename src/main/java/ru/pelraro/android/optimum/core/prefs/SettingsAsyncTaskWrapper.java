/*
 * Base AsyncTask for settings operations that reports its life cycle to ServiceController.
 * onPreExecute runs preProcessing and then registers the task with its progress message;
 * doInBackground runs processing; onPostExecute turns the result into a message through
 * postProcessing, reports it as finished and then calls nextTask. Subclasses publish progress
 * strings, and cancellation reports completion with a null message.
 */
package ru.pelraro.android.optimum.core.prefs;

import android.os.AsyncTask;

import ru.pelraro.android.optimum.core.log.Logger;

public abstract class SettingsAsyncTaskWrapper<T> extends AsyncTask<Void, String, T> {
	private String _progressMsg = null;
	private Throwable _error = null;
	private boolean _cancelable = false;
	
	protected SettingsAsyncTaskWrapper(String message) {
		_progressMsg = message;
		_cancelable = false;
	}
	
	protected SettingsAsyncTaskWrapper(String message, boolean cancelable) {
		this(message);
		_cancelable = cancelable;
	}
	
	@Override
	protected void onPreExecute() {
		preProcessing();
		ServiceController.getInstance().setTaskStarted(this, _progressMsg, _cancelable);
	}
	
	@Override
	protected T doInBackground(Void... arg) {
		_error = null;
		
		try {
			return processing();
		}
		catch (Throwable e) {
			// A failure becomes a null result, so postProcessing must accept null and can call
			// getError to see the cause.
			_error = e;
			return null;
		}
	}	
	
	@Override
	protected void onPostExecute(T result) {
		String resultMsg = postProcessing(result);
		ServiceController.getInstance().setTaskFinished(resultMsg);
		nextTask();
	}
	
	@Override
	protected void onProgressUpdate(String... progress) {
	     // Only the first published string is forwarded; an empty or null argument becomes "".
	     ServiceController.getInstance().onTaskProgress((progress.length > 0 && progress[0] != null) ? progress[0] : "");
	}
	
	abstract protected T processing();		// doInBackground
	abstract protected String postProcessing(T result);		// onPostExecute
	
	protected void preProcessing() {		// onPreExecute
		
	}
	
	protected void nextTask() {				// onPostExecute
									// Override only if needed.
	}
	
	public Throwable getError() {
		return _error;
	}
	
	@Override
    protected void onCancelled(){	 
        Logger.info(this.getClass().getName(), "Task CANCELLED!");
        // Listeners therefore receive onTaskFinished(null) for a cancelled task, and
        // postProcessing and nextTask are not run.
        ServiceController.getInstance().setTaskFinished(null);
    }
	
}
