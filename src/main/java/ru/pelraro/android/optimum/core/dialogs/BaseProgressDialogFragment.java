/*
 * Shows a progress indicator while a loader fills the dialog's data, then shows content supplied
 * by a subclass. The subclass provides the content view, the data object and the update step.
 * onActivityCreated connects the loader and, when no data exists yet, creates it and restarts
 * loading. onLoadFinished calls updateView and then swaps the progress for the content.
 */
package ru.pelraro.android.optimum.core.dialogs;

import android.app.Activity;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.loaders.BaseDataLoader;
import ru.pelraro.android.optimum.core.loaders.IInitable;

public abstract class BaseProgressDialogFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Object> {

    private View _progress;
    private FrameLayout _content;
    private IInitable _data;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_progress_fragment, container, false);
        _progress = view.findViewById(R.id.progressContainer);
        // showProgress and hideProgress toggle these two containers, so they must exist before any
        // load starts.
        _content = (FrameLayout) view.findViewById(R.id.contentContainer);
        // очищаем контейнер перед добавлением контента
        _content.removeAllViews();
        _content.addView(createView());
        return view;
    }

    protected abstract View createView();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // инициализируем лоадер при создании фрагмента
        initLoader(args);

        // When _data is already set on this fragment object, initLoader alone reattaches to the
        // existing loader and no new load begins.
        if (_data == null) {
            // создаем данные и запускаем их загрузку
            _data = createData();
            startLoader(args);
        }
    }

    protected abstract IInitable createData();

    @Override
    public final Loader<Object> onCreateLoader(int id, Bundle args) {
        // The loader wraps whatever _data holds at this moment, so it must be built after
        // createData has run.
        return new BaseDataLoader(getActivity(), _data, args);
    }

    @Override
    public final void onLoadFinished(Loader<Object> loader, Object data) {
        Activity activity = getActivity();
        // If the activity is gone or finishing, nothing is updated and the progress stays visible.
        if (activity != null && !activity.isFinishing()) {
            updateView();
            hideProgress();
        }
    }

    protected abstract void updateView();

    @Override
    public final void onLoaderReset(Loader<Object> loader) {
        // do nothing
    }

    protected IInitable getData() {
        return _data;
    }

    protected void reload() {
        Bundle args = getArguments();
        startLoader(args);
    }

    private void initLoader(Bundle args) {
        getLoaderManager().initLoader(getLoaderId(), args, this);
    }

    private void startLoader(Bundle args) {
        if (getActivity() != null) {
            showProgress();
            int loaderId = getLoaderId();
            // Destroying first forces a new loader built around the current _data instead of reuse
            // of an existing one.
            getLoaderManager().destroyLoader(loaderId);
            getLoaderManager().restartLoader(loaderId, args, this);
        }
    }

    private int getLoaderId() {
        // The id depends only on the class, so instances of the same subclass share one loader
        // slot.
        return getClass().hashCode();
    }

    private void showProgress() {
        _progress.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the content's space in the layout while the progress is shown.
        _content.setVisibility(View.INVISIBLE);

    }

    private void hideProgress() {
        _progress.setVisibility(View.GONE);
        _content.setVisibility(View.VISIBLE);
    }
}
