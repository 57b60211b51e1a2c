/*
 * Base fragment that runs a data loader and shows a progress overlay over its content while
 * loading. Subclasses supply the object to fill through getInitableData and call startLoader with
 * arguments. They receive the no-argument onLoadFinished once that object reports it is
 * initialized; a load error instead shows a toast and finishes the host activity as cancelled. The
 * loader is destroyed in onStop and restarted in onStart with the last arguments if the loading
 * flag is still set. Subclasses must call super.onCreateView before setContentView or the
 * empty-view helpers, which use the views found there.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import ru.pelraro.android.optimum.core.BaseFilterActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.loaders.BaseDataLoader;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.util.Toaster;

public abstract class ProgressFragment extends Fragment implements LoaderManager.LoaderCallbacks<Object> {

    private FrameLayout _progress;
    private FrameLayout _content;
    private TextView _emptyView;
    /**
     * Stays true from showProgress until a successful load calls hideProgress; onStart and
     * onCreateView read it to resume the load and redisplay the overlay.
     */
    private boolean _isLoading = false;
    /**
     * Arguments of the last startLoader call, reused when onStart restarts a load that onStop
     * destroyed.
     */
    private Bundle _args;
    public static final String KEY_READONLY = "key_readonly";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_progress, container, false);

        _progress = (FrameLayout) v.findViewById(R.id.progressContainer);
        _content = (FrameLayout) v.findViewById(R.id.contentContainer);
        _emptyView = (TextView) v.findViewById(R.id.emptyView);

        // Restores the overlay when the view is recreated while a load is still pending.
        if (isLoading())
            showProgress();

        return v;
    }

    protected View setContentView(LayoutInflater inflater, int layoutResId) {
        // Removes earlier content, so a second call swaps the layout instead of stacking it.
        _content.removeAllViews();
        View v = inflater.inflate(layoutResId, null, false);
        _content.addView(v);
        return v;
    }

    protected void showProgress() {
        // The empty view reads as a loading message while loading and as the empty-report message
        // afterwards, so an empty list during a load is not shown as a finished empty result.
        _emptyView.setText(R.string.load_data);
        setLoading(true);
    }

    protected void hideProgress() {
        _emptyView.setText(R.string.empty_report);
        setLoading(false);
    }

    protected void setLoading(boolean value) {
        if (value) {
            _progress.setVisibility(View.VISIBLE);
            _isLoading = true;
        } else {
            _progress.setVisibility(View.GONE);
            _isLoading = false;
        }
    }

    public boolean isLoading() {
        return _isLoading;
    }

    protected void setEmptyViewFor(AbsListView listView) {
        _emptyView.setVisibility(View.VISIBLE);
        listView.setEmptyView(_emptyView);
    }

    protected void setEmptyViewVisibility(boolean visible) {
        _emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Deprecated
    public void initLoader(Bundle args) {
    }

    public void startLoader(Bundle args) {

        _args = args;

        // Without an attached activity nothing starts, but _args is still saved for a later
        // onStart.
        if (getActivity() != null)
        {
            showProgress();
            // restartLoader discards any load running under this id and starts afresh with the new
            // arguments.
            getLoaderManager().restartLoader(
                    getLoaderId(), args, ProgressFragment.this);
        }
    }

    public void stopLoader() {
        getLoaderManager().destroyLoader(getLoaderId());
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // The loader fills the subclass's data object, and the result is read back from that
        // object rather than from the data parameter of onLoadFinished.
        return new BaseDataLoader(getActivity(), getInitableData(), args);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {

        Activity activity = getActivity();

        Exception exception = getInitableData().getException();

        if (exception != null) {

            Logger.error("ProgressFragment",
                    "Loading failed %s", this.getClass().getName());
            exception.printStackTrace();
            Toaster.showLongToast(
                    activity, getString(R.string.error_loading_data));

            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
            return;
        }

        // If the object is not initialized or the activity is finishing, the progress stays shown
        // and subclass code is not called.
        if (getInitableData().isInitialized()
                && activity != null
                && !activity.isFinishing()) {
            onLoadFinished();
            hideProgress();
        }

        boolean debugMode = ((getActivity().getApplicationInfo().flags
                & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        if (debugMode)
            Logger.debug(
                    "ProgressFragment",
                    "Loading finish " + getClass().getSimpleName());
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

    protected abstract void onLoadFinished();

    protected abstract InitableImpl getInitableData();

    /**
     * User to extract filter information
     */
    public Bundle getFilterBundle() {

        // Filter keys from a BaseFilterActivity host are written into the arguments Bundle itself,
        // so they stay in getArguments() afterwards and replace argument keys of the same name.
        Bundle args = getArguments();
        if (args == null)
            args = new Bundle();

        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseFilterActivity) {
            Bundle argsFilter = ((BaseFilterActivity) activity).getFilterBundle();
            if (argsFilter != null)
                args.putAll(argsFilter);
        }

        return args;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putAll(getFilterBundle());
    }

    @Override
    public void onStart() {
        super.onStart();

        // continue start loader
        if (isLoading() && _args != null) {

            Loader<Object> loader =
                    this.getLoaderManager().getLoader(getLoaderId());
            if (loader == null) {
                startLoader(_args);
            }
        }
    }

    @Override
    public void onStop() {
        // Destroying the loader on every stop means no load callbacks arrive while the fragment is
        // stopped.
        stopLoader();
        super.onStop();
    }

    private int getLoaderId() {
        return _loaderId;
    }

    private int _loaderId;

    {
        // Fragments of the same class share one id taken from the class hash, while different
        // classes normally get different ids.
        _loaderId = this.getClass().hashCode();
    }
}
