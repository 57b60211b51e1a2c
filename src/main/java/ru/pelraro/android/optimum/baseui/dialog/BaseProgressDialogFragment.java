/*
 * Dialog fragment that loads data in the background and shows a progress view until it arrives.
 * onCreateView builds the header, content and footer from subclass factories. onActivityCreated
 * connects to the loader and, when no data object exists yet, asks the subclass for one and starts
 * loading it through BaseDataLoader. When loading finishes, the subclass refreshes its view from
 * getData, the content replaces the progress view, and the onLoadFinished hook runs. reload
 * repeats the load with the fragment's arguments.
 */
package ru.pelraro.android.optimum.baseui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.Loader;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.loaders.BaseDataLoader;
import ru.pelraro.android.optimum.baseui.loaders.IInitable;

public abstract class BaseProgressDialogFragment extends BaseDialogFragment
    implements LoaderCallbacks<Object> {
  private IInitable _data;

  private FrameLayout _main;
  private FrameLayout _progress;
  private FrameLayout _content;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewGroup root = (ViewGroup) inflater.inflate(
        R.layout.baseui_dialog_progress, container, false);

    FrameLayout contentHeader = (FrameLayout) root.findViewById(R.id.content_header);
    View headerView = createHeaderView();
    if (headerView != null) {
      contentHeader.removeAllViews();
      contentHeader.addView(headerView);
    } else {
      contentHeader.setVisibility(View.GONE);
    }

    _main = (FrameLayout) root.findViewById(R.id.main_container);
    // The main container stays hidden until its bottom margin is known, so the content is never
    // drawn under the footer.
    _main.setVisibility(View.GONE);

    _content = (FrameLayout) root.findViewById(R.id.content_container);
    _content.removeAllViews();
    _content.addView(createView());

    _progress = (FrameLayout) root.findViewById(R.id.progress_container);

    final FrameLayout contentFooter = (FrameLayout) root.findViewById(R.id.content_footer);
    View footerView = createFooterView();
    if (footerView != null) {
      contentFooter.removeAllViews();
      contentFooter.addView(footerView);
      contentFooter.getViewTreeObserver().addOnGlobalLayoutListener(
          new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
              // Removed on the first layout pass so the margin is set only once; the footer's
              // measured height becomes the main container's bottom margin, e.g. a 48 px footer
              // gives a 48 px bottom margin.
              contentFooter.getViewTreeObserver().removeGlobalOnLayoutListener(this);
              int footerHeight = contentFooter.getHeight();

              LayoutParams params = (LayoutParams) _main.getLayoutParams();
              params.setMargins(params.leftMargin, params.topMargin,
                    params.rightMargin, footerHeight);
              _main.setLayoutParams(params);
              _main.setVisibility(View.VISIBLE);
            }
          }
      );
    } else {
      // With no footer there is no margin to wait for, so the main container is shown at once.
      contentFooter.setVisibility(View.GONE);
      _main.setVisibility(View.VISIBLE);
    }

    return root;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    Bundle arguments = getArguments();
    initLoader(arguments);

    // initLoader reattaches the callbacks to an existing loader; a new load starts only when this
    // instance has no data object yet.
    if (_data == null) {
      _data = createData();
      startLoader(arguments);
    }
  }

  @Override
  public final Loader<Object> onCreateLoader(int id, Bundle args) {
    return new BaseDataLoader(getActivity(), _data, args);
  }

  @Override
  public final void onLoadFinished(Loader<Object> loader, Object data) {
    // The view is touched only while the activity is alive and not finishing, but the hook runs in
    // every case.
    if (getActivity() != null && !getActivity().isFinishing()) {
      updateView();
      hideProgress();
    }
    onLoadFinished();
  }

  @Override
  public final void onLoaderReset(Loader<Object> loader) {
  }

  protected abstract IInitable createData();

  protected abstract View createHeaderView();

  protected abstract View createView();

  protected abstract View createFooterView();

  protected abstract void updateView();

  protected IInitable getData() {
    return _data;
  }

  protected void onLoadStarted() {
  }

  protected void onLoadFinished() {
  }

  protected void reload() {
    startLoader(getArguments());
  }

  private void initLoader(Bundle args) {
    getLoaderManager().initLoader(getLoaderId(), args, this);
  }

  private void startLoader(Bundle args) {
    if (getActivity() != null) {
      showProgress();
      int loaderId = getLoaderId();
      // Destroying before restarting discards any running or finished load, so onCreateLoader
      // builds a fresh loader with the current data and arguments.
      getLoaderManager().destroyLoader(loaderId);
      getLoaderManager().restartLoader(loaderId, args, this);
    }
    onLoadStarted();
  }

  private int getLoaderId() {
    // The id depends only on the subclass, so all instances of the same subclass share one loader
    // id within a loader manager.
    return this.getClass().hashCode();
  }

  private void showProgress() {
    _progress.setVisibility(View.VISIBLE);
    // INVISIBLE keeps the content's layout space while the progress view is shown.
    _content.setVisibility(View.INVISIBLE);
  }

  private void hideProgress() {
    _progress.setVisibility(View.GONE);
    _content.setVisibility(View.VISIBLE);
  }
}
