/*
 * Runs a Filter over a fixed list on a background thread with AsyncTask. Callback.onStarted is
 * called on the UI thread before filtering, and onFiltered receives the result afterwards. Only
 * the first execute argument is used as the filter text, so executing with no arguments throws.
 */
package ru.pelraro.android.optimum.baseui.search;

import android.os.AsyncTask;

import java.util.List;

public class SearchableTask<T> extends AsyncTask<String, Object, List<T> > {
	
	public interface Callback<D> {
		void onStarted();
		void onFiltered(List<D> result);
	}
	
	public interface Filter<H> {
		List<H> filter(List<H> list, String filter);
	}
	
	private Callback _callback;
	private Filter _filter;
	private List<T> _fullList;
	
	public SearchableTask(List<T> fullList, Callback callback, Filter filter) {
		_fullList = fullList;
		_callback = callback;
		_filter = filter;
	}
	
	@Override
	protected void onPreExecute() {
		_callback.onStarted();
	}
	
	@Override
	protected List<T> doInBackground(String... params) {
		return _filter.filter(_fullList, params[0]);
	}
	
	@Override
	protected void onPostExecute(List<T> result) {
		_callback.onFiltered(result);
	}

}
