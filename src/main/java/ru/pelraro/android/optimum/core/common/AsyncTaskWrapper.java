/*
 * Runs a subclass's processing() off the UI thread while an indeterminate modal progress dialog is
 * shown. onPreExecute calls preProcessing() and then opens the dialog. doInBackground returns the
 * result of processing(), or false if it threw, and keeps the throwable in error. onPostExecute
 * closes the dialog and passes the result to postProcessing(), where getError() tells a thrown
 * failure apart from a plain false.
 */
package ru.pelraro.android.optimum.core.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public abstract class AsyncTaskWrapper extends AsyncTask<Void, Void, Boolean> {
    private ProgressDialog mProgressDialog = null;
    private String progressMsg = null;
    private Context context = null;
    private Throwable error = null;

    protected AsyncTaskWrapper(Context context, String progressMsg) {
        super();
        this.context = context;
        this.progressMsg = progressMsg;
    }

    @Override
    protected void onPreExecute() {
        preProcessing();
        showProgressDialog(progressMsg);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Clears any error left from an earlier run before the new run starts.
        error = null;
        try {
            return Boolean.valueOf(processing());
        } catch (Throwable args) {
            // Catching Throwable also catches Errors, so every failure reaches postProcessing as
            // false instead of crashing the worker thread.
            error = args;
            return Boolean.valueOf(false);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        dismissProgressDialog();
        postProcessing(result);
    }

    public Throwable getError() {
        return error;
    }

    public Context getContext() {
        return context;
    }

    private void showProgressDialog(String message) {
        this.mProgressDialog = new ProgressDialog(this.context);
        this.mProgressDialog.setIndeterminate(true);
        this.mProgressDialog.setMessage(message);
        // The user cannot dismiss the dialog with Back, so it stays up until onPostExecute closes
        // it.
        this.mProgressDialog.setCancelable(false);
        this.mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        // Guards against a dialog that is missing or already hidden; the field is then cleared so
        // it holds no stale dialog.
        if (this.mProgressDialog != null && this.mProgressDialog.isShowing()) {
            this.mProgressDialog.dismiss();
            this.mProgressDialog = null;
        }
    }

    protected void preProcessing() {
    }

    protected abstract boolean processing();

    protected void postProcessing(Boolean result) {
    }
}
