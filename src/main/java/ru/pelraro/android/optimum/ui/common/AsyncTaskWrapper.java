package ru.pelraro.android.optimum.ui.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Helps to perform some processing in background and show progress dialog while it works.
 */
public abstract class AsyncTaskWrapper extends AsyncTask<Void, Void, Boolean> {
	
	private ProgressDialog mProgressDialog = null;
	private String progressMsg = null;
	private Context context = null;
	private Throwable error = null;
	
	protected AsyncTaskWrapper(Context context, String progressMsg) {
		this.context = context;
		this.progressMsg = progressMsg;
	}
	
	protected abstract boolean processing();
	
	@Override
	protected void onPreExecute() {
		preProcessing();
		showProgressDialog(progressMsg);
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		// Cleared first so a stale error from an earlier run is never reported after this one.
		error = null;
		Boolean result;
		try {
			// A Throwable thrown by processing() is stored for getError() and reported as a false
			// result, so it never escapes to AsyncTask.
			result = processing();
		} catch (Throwable t) {
			error = t;
			result = false;
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// The dialog is closed before postProcessing() so that a subclass showing its own dialog
		// there is not covered by it.
		dismissProgressDialog();
		postProcessing(result);
	}
	
	/** Returns error caught in doInBackground() or null.
	 * @return	error caught in doInBackground() or null.
	 */
	public Throwable getError() {
		return error;
	}
	
	/** Return context.
	 * @return	Context.
	 */
	public Context getContext() {
		return context;
	}
	
	/**
	 * Method called in onPreExecute()
	 */
	protected void preProcessing() {
		
	}

	/**
	 * Method called after processing() ends
	 */
	protected void postProcessing(Boolean result) {
	
	}
	
	
	private void showProgressDialog(String message) {
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage(message);
		// Not cancelable, so the user cannot hide the dialog while processing() is still running.
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}
	
	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
