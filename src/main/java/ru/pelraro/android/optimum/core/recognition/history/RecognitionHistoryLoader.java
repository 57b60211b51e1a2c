/*
 * Keeps one RecognitionHistory alive across loader restarts. Starting delivers the held instance,
 * or forces a load that creates and delivers a new one. Resetting drops it, so the next start
 * builds an empty history.
 */
package ru.pelraro.android.optimum.core.recognition.history;

import android.content.Context;
import androidx.loader.content.Loader;

public class RecognitionHistoryLoader
		extends Loader<RecognitionHistory> {
	
	private RecognitionHistory history;
	
	public RecognitionHistoryLoader(Context context) {
		super(context);
	}
	
	@Override
	protected void onStartLoading() {
		
		if (history != null) {
			deliverResult(history);
		} else {
		    forceLoad();
		}
		
	}
	
	@Override
	protected void onForceLoad() {
		
		history = new RecognitionHistory();
		deliverResult(history);
	}
	
	@Override
	protected void onReset() {
		history = null;
	}

}
