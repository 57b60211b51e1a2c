/*
 * Fragment base that drives several loaders by integer id, each backed by the IInitable the
 * subclass returns from getLoader(id). startLoader notifies the subclass, then destroys and
 * restarts that id, so each call runs a fresh BaseDataLoader. Completion reaches
 * onLoadFinished(id) only while the host activity is attached and not finishing.
 */
package ru.pelraro.android.optimum.baseui.loaders;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

@SuppressWarnings("WeakerAccess")
public abstract class MultiProgressFragment extends Fragment implements LoaderManager.LoaderCallbacks<Object> {
    protected abstract void onLoadFinished(int id);
	protected abstract void onStartLoading(int id);
	protected abstract IInitable getLoader(int loaderId);

    public MultiProgressFragment() {
        super();
    }

    public void startLoader(int id, Bundle args) {
        // Without an attached activity the call does nothing, and onStartLoading is not called
        // either.
        if(getActivity() != null) {
            onStartLoading(id);
            getLoaderManager().destroyLoader(id);
            getLoaderManager().restartLoader(id, args, this);
        }
    }

    public void clearAllLoaders(int count){
    	
    	// Only ids 0 to count-1 are checked, so loaders started under other ids stay alive.
    	for(int i=0;i<count;i++){
    		
    		Loader<Object> loader = getLoaderManager().getLoader(i);
    		
    		if(loader != null)
    			getLoaderManager().destroyLoader(i);
    	}
    }

    protected void initLoader(int id, Bundle args) {
        getLoaderManager().initLoader(id, args, this);
    }

	@Override
	public final Loader<Object> onCreateLoader(int id, Bundle args) {
		return new BaseDataLoader(getActivity(), getLoader(id), args);
	}

	@Override
	public final void onLoadFinished(Loader<Object> loader, Object data) {
		
		Activity activity = getActivity();
		
		if(activity!=null && !activity.isFinishing())
		    onLoadFinished(loader.getId());
	}

	@Override
	public final void onLoaderReset(Loader<Object> loader) {
		
	}
}
