/*
 * Runs an IInitable's initialize off the main thread through AsyncTaskLoader. The returned count
 * carries no data, so callers read results and errors from the IInitable itself.
 */
package ru.pelraro.android.optimum.baseui.loaders;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

public class BaseDataLoader extends AsyncTaskLoader<Object> {
	
	protected IInitable _data;
	protected Bundle _args;
	protected Integer _counter = 0;
	
	public BaseDataLoader(Context context, IInitable data, Bundle args) {
		super(context);
		
		_data = data;
		_args = args;
	}

	@Override
	public Object loadInBackground() {
		if(_data != null) {
			_counter++;
			_data.initialize(getContext(), _args);
		}

		return _counter;
	}

	@Override protected void onStartLoading() {
		// Each start forces a fresh load, even when a result already exists.
		forceLoad();
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}
}
