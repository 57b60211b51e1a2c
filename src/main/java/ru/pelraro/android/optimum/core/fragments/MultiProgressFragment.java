/*
 * Base for fragments that run several loaders keyed by integer id. Each loader wraps the IInitable
 * from getLoader(id) in a BaseDataLoader. Subclasses hear onStartLoading before a load and
 * onLoadFinished(id) after it, the latter only while the activity is alive and not finishing.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import ru.pelraro.android.optimum.core.loaders.BaseDataLoader;
import ru.pelraro.android.optimum.core.loaders.IInitable;

public abstract class MultiProgressFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Object> {

	public void startLoader(int id, Bundle args) {
		if (getActivity() != null) {
			onStartLoading(id);

			// Destroying before restarting forces a new loader built from the new args.
			getLoaderManager().destroyLoader(id);
			getLoaderManager().restartLoader(id, args, this);
		}
	}

	/**
	 * Assumes loader ids run from 0 to loaderCount - 1.
	 */
	public void clearAllLoaders(int loaderCount) {
		for (int i = 0; i < loaderCount; i++) {
			if (getLoaderManager().getLoader(i) != null) {
				getLoaderManager().destroyLoader(i);
			}
		}
	}

	protected void initLoader(int id, Bundle args) {
		getLoaderManager().initLoader(id, args, this);
	}

	@Override
	final public Loader<Object> onCreateLoader(int id, Bundle args) {
		return new BaseDataLoader(getActivity(), getLoader(id), args);
	}

	@Override
	final public void onLoadFinished(Loader<Object> loader, Object data) {
		Activity activity = getActivity();
		if (activity != null && !activity.isFinishing()) {
			onLoadFinished(loader.getId());
		}
	}

	@Override
	final public void onLoaderReset(Loader<Object> loader) {
	}

	abstract protected void onStartLoading(int id);

	abstract protected void onLoadFinished(int id);

	abstract protected IInitable getLoader(int id);
}
