/*
 * Fragment base that loads one InitableImpl through a BaseDataLoader while switching between a
 * progress overlay, the subclass's content and an empty-text view. startLoader stores the
 * arguments, optionally shows progress and restarts the loader. onLoadFinished either reports a
 * failure and finishes the activity, or hides progress and calls the subclass hook. onStop
 * destroys the loader, and onStart restarts a load that was still pending.
 */
package ru.pelraro.android.optimum.baseui.loaders;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.activity.BaseFilterActivity;
import ru.pelraro.android.optimum.baseui.log.Logger;
import ru.pelraro.android.optimum.baseui.view.EmptyViewContainer;

@SuppressWarnings("WeakerAccess")
public abstract class ProgressFragment extends Fragment implements LoaderManager.LoaderCallbacks<Object> {
    public final static String KEY_READONLY = "key_readonly";

    private int _loaderId;
    /**
     * Set only by a progress-backed start and cleared in onLoadFinished; onStart relies on it to
     * spot an interrupted load.
     */
    private boolean _isLoading;
    private final String TAG = "ProgressFragment";
	/**
	 * Last arguments given to startLoader, reused by onStart to restart an interrupted load.
	 */
	private Bundle _args;
	private boolean _withProgress;
	private String _emptyText;
	private TextView _emptyView;
	private EmptyViewContainer _emptyViewContainer;
    /**
     * Set by reload before the fragment is added, and consumed once in onActivityCreated.
     */
    private boolean _needToReload;

    private FrameLayout _progress;
	private FrameLayout _content;


    protected abstract void onLoadFinished();

	protected abstract InitableImpl getInitableData();
	
	protected void setContentView(LayoutInflater inflater, int listId) {
    	_content.removeAllViews();
    	
    	View view = inflater.inflate(listId, null, false);
		_content.addView(view);
	}

    protected void showProgress() {
        // The empty container is disabled while loading. Visibility changes are posted, so they
        // run on the view's UI thread queue.
        _emptyViewContainer.setEnabled(false);
        _progress.post(new Runnable() {
            @Override
            public void run() {
                _progress.setVisibility(View.VISIBLE);
            }
        });
    }

    protected void hideProgress() {
        _emptyViewContainer.setEnabled(true);
        _progress.post(new Runnable() {
            @Override
            public void run() {
                _progress.setVisibility(View.GONE);
            }
        });
    }

	protected void setLoading(boolean loading) {
		_isLoading = loading;
	}

	public boolean isLoading() {
		return _isLoading;
	}

    /**
     * Builds a centred TextView with the theme's medium text appearance and makes it the
     * container's only child.
     */
    protected void initEmptyView(FrameLayout emptyContainer) {
        Context context = getContext();
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        _emptyView = new TextView(context);
        _emptyView.setTextColor(ContextCompat.getColor(context, R.color.baseui_black_pale));
        TypedValue typeValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.textAppearanceMedium, typeValue, true);
        TextViewCompat.setTextAppearance(_emptyView, typeValue.data);

        emptyContainer.removeAllViews();
        emptyContainer.addView(_emptyView, params);
    }

    /**
     * Falls back to the library's no-data string when no empty text was set or it was set to null.
     */
    protected void updateEmptyView() {
        if(_emptyText != null)
            _emptyView.setText(_emptyText);
        else
            _emptyView.setText(R.string.baseui_no_data);
    }

    /**
     * After this, AbsListView shows or hides the container according to whether its adapter is
     * empty.
     */
    protected void setEmptyViewFor(AbsListView listView) {
        setEmptyViewVisibility(true);
        listView.setEmptyView(_emptyViewContainer);
    }

    protected void setEmptyViewVisibility(boolean visible) {
        _emptyViewContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) updateEmptyView();
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.baseui_fragment_progress, container, false);
        _progress = (FrameLayout) view.findViewById(R.id.progress_container);
        _content = (FrameLayout) view.findViewById(R.id.content_container);
        _emptyViewContainer = (EmptyViewContainer) view.findViewById(R.id.empty_view_container);

        // If the view is recreated while a progress-backed load runs, the overlay is shown again.
        if (isLoading() && _withProgress)
            showProgress();
        initEmptyView(_emptyViewContainer);
        return view;
    }

    public void startLoader(Bundle args, boolean withProgress) {
    	// The progress choice persists for later startLoader(Bundle) calls, including reload and
    	// onStart restarts.
    	_withProgress = withProgress;
    	startLoader(args);
    }

    public void startLoader(Bundle args) {
    	_args = args;
    	// Without an activity the arguments are still stored, but no load starts.
    	if(getActivity() != null) {
    		if(_withProgress) {
    			_isLoading = true;
    			showProgress();
    		}

            // restartLoader replaces any loader under this id, so each call runs initialize again.
            getLoaderManager().restartLoader(getLoaderId(), args, this);
        }
    }

    public void stopLoader() {
    	getLoaderManager().destroyLoader(getLoaderId());
    }

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		return new BaseDataLoader(getActivity(), getInitableData(), args);
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		Activity activity = getActivity();

        // Failure is read from the InitableImpl, because the loader result only counts runs.
        Exception ex = getInitableData().getException();
        if (ex != null) {
            Logger.error(TAG, String.format("Loading failed %s", getClass().getName()), ex);
            Toast.makeText(activity, R.string.baseui_error_loading_data, Toast.LENGTH_LONG).show();

            if(activity instanceof IProgressActivity)
                ((IProgressActivity) activity).onException();

            // Any load failure ends the host activity with RESULT_CANCELED.
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
            return;
        }

		_isLoading = false;
		// The subclass hook runs only for a successful load with a live activity; otherwise the
		// progress overlay is left as it is and an error is logged.
		if(getInitableData().isInitialized() && activity != null && !activity.isFinishing()){
			if(_withProgress)
				hideProgress();

			onLoadFinished();
		}else
			Logger.error(TAG,"Data loading was finished without notifying activity, so no hideProgress() called. isInitialized=%b, activity=%s, isFinishing=%b", getInitableData().isInitialized(), activity, activity!=null && activity.isFinishing());
	}

	@Override public void onLoaderReset(Loader<Object> loader) {

	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (_needToReload) {
            startLoader(getFilterBundle());
            _needToReload = false;
        }
    }

    /**
     * Copies the fragment arguments, then, while resumed, overlays the host BaseFilterActivity's
     * filter, which wins on shared keys: {page=1} plus {page=2, q=x} gives {page=2, q=x}.
     */
    public Bundle getFilterBundle() {
        Bundle arguments = getArguments();
        Bundle bundle = arguments != null ? new Bundle(arguments) : new Bundle();

        FragmentActivity activity = getActivity();
        if (isResumed() && activity instanceof BaseFilterActivity) {
            Bundle filterBundle = ((BaseFilterActivity) activity).getFilterBundle();
            if (filterBundle != null) bundle.putAll(filterBundle);
        }
        return bundle;
    }

    @Override
	public void onSaveInstanceState(Bundle outState) {
		// State is saved only while resumed, as the merged filter bundle.
		if (!isResumed()) return;
        outState.putAll(getFilterBundle());
	}

	@Override public void onStart() {
		super.onStart();

		// A load cut off by onStop still has _isLoading set but no loader, so it is restarted with
		// the saved arguments.
		if(isLoading() && _args != null){
			if(getLoaderManager().getLoader(getLoaderId()) == null)
				startLoader(_args);
		}
	}

	@Override public void onStop() {
		// Each stop abandons a running load; onStart redoes it.
		stopLoader();
		super.onStop();
	}
	
	private int getLoaderId(){
		return _loaderId;
	}
	
	public ProgressFragment() {
		super();
		_isLoading = false;
		// The loader id is the Class object's hash code, fixed for a subclass within one process.
		_loaderId = getClass().hashCode();
		_withProgress = true;
		_needToReload = false;
	}

    public void reload() {
        // When attached, this loads at once with the merged filter bundle; otherwise
        // onActivityCreated does it later.
        if (isAdded()) startLoader(getFilterBundle());
        else _needToReload = true;
    }

    public void setEmptyText(String emptyViewText) {
        this._emptyText = emptyViewText;
    }
}
