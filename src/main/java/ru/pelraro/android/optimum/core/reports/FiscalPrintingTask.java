/*
 * Connects the fiscal registrator and then runs a caller's Runnable on a background thread. Start
 * and result are reported to an optional progress listener on the UI thread. A private listener
 * records any error reported while connecting, and that error becomes the task result handed to
 * onComplete; null means none was reported.
 */
package ru.pelraro.android.optimum.core.reports;

import android.os.AsyncTask;

import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.printing.fiscal.FiscalRegistrator;
import ru.pelraro.android.optimum.printing.fiscal.IListener;
import ru.pelraro.android.optimum.printing.prefs.IFiscalSettings;
import ru.pelraro.android.optimum.printing.printing.IPrintProgressListener;

public class FiscalPrintingTask extends AsyncTask<Runnable, Void, Exception> {
	private IPrintProgressListener _listener = null;
	private IFiscalSettings _settings;
	
	/**
	 * Keeps only the last error passed to onError and ignores start and completion events, so a
	 * later error overwrites an earlier one.
	 */
	class Listener implements IListener {
		private Exception _exception = null;
		
		@Override
		public void onStart() {
		}

		@Override
		public void onError(Exception e) {
			_exception = e;
		}

		@Override
		public void onComplete() {
		}
		
		public Exception getException() {
			return _exception;
		}
	}
	
	public FiscalPrintingTask(IPrintProgressListener listener, IFiscalSettings settings) {
		_listener = listener;
		_settings = settings;
	}

	@Override
	protected Exception doInBackground(Runnable... params) {
		Listener exListener = new Listener();
		FiscalRegistrator fiscal = FiscalRegistrator.getInstance();
		// The listener is attached only around connect and detached before the Runnable runs, so
		// errors the registrator reports during params[0] do not reach exListener.
		fiscal.setListener(exListener);
	    fiscal.connect(_settings, Options.getInstance());
	    fiscal.setListener(null);
	    
	    // Only the first Runnable is used, and execute needs at least one or this index throws.
	    // The Runnable runs even when connecting reported an error.
	    params[0].run();
	    
	    return exListener.getException();
	}
	
	@Override
    protected void onPostExecute(Exception e) {
		if(_listener!=null) {
			_listener.onComplete(e);
		}
        super.onPostExecute(e);
    }
	
	@Override
	protected void onPreExecute () {
		if(_listener!=null) {
			// A null progress value signals that work is starting.
			_listener.onProgress(null);
		}
		super.onPreExecute();
	}
}
