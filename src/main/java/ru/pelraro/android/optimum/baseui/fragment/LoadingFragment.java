/*
 * Base for fragments that load data through a LoadingViewModel and show progress, content and an
 * empty view inside one shell layout. onCreateView inflates the shell, builds the empty text view
 * and places the subclass layout in the content container. onActivityCreated then observes the
 * view model: its loading flag toggles the progress overlay, and an exception reports the failure
 * and closes the activity. Filter values from a BaseFilterActivity are merged into the arguments
 * given to the view model on creation and on each reload.
 */
package ru.pelraro.android.optimum.baseui.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.activity.BaseFilterActivity;
import ru.pelraro.android.optimum.baseui.loaders.IProgressActivity;
import ru.pelraro.android.optimum.baseui.log.Logger;
import ru.pelraro.android.optimum.baseui.view.EmptyViewContainer;
import ru.pelraro.android.optimum.baseui.viewmodel.LoadingViewModel;
import ru.pelraro.android.optimum.baseui.viewmodel.LoadingViewModelFactory;

public abstract class LoadingFragment<T extends LoadingViewModel> extends Fragment {

    private FrameLayout _progress;
    private FrameLayout _content;

    private TextView _emptyView;
    private EmptyViewContainer _emptyViewContainer;
    private String _emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.baseui_fragment_progress, container, false);
        _progress = view.findViewById(R.id.progress_container);
        _content = view.findViewById(R.id.content_container);
        _emptyViewContainer = view.findViewById(R.id.empty_view_container);
        initEmptyView();
        setContentView(inflater, getLayoutId());
        return view;
    }

    protected abstract Class<T> getViewModelClass();

    protected abstract int getLayoutId();

    /**
     * Throws IllegalStateException when there is no activity or application. The provider is
     * scoped to this fragment, so repeated calls return the same view model. The factory's filter
     * bundle only matters when the model is first created.
     */
    protected T getViewModel() {
        Application application = checkApplication(checkActivity(this));
        return new ViewModelProvider(this, new LoadingViewModelFactory(application, getFilterBundle())).get(getViewModelClass());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        T vm = getViewModel();

        // Observers are bound to the view lifecycle, so they stop when the view is destroyed.
        vm.isLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                if (isLoading) {
                    showProgress();
                } else {
                    hideProgress();
                }
            }
        });

        vm.getException().observe(getViewLifecycleOwner(), new Observer<Exception>() {
            @Override
            public void onChanged(Exception e) {
                // A null exception is ignored. Any other exception is logged and shown as a toast,
                // an IProgressActivity host is notified, and the activity finishes with
                // RESULT_CANCELED.
                if (e != null) {
                    Logger.get().error("Loading failed: ", e);
                    Toast.makeText(getContext(), R.string.baseui_error_loading_data, Toast.LENGTH_LONG).show();

                    Activity activity = getActivity();
                    if (activity != null) {
                        if (activity instanceof IProgressActivity) {
                            ((IProgressActivity) activity).onException();
                        }
                        activity.setResult(Activity.RESULT_CANCELED);
                        activity.finish();
                    }
                }
            }
        });
    }

    private void setContentView(LayoutInflater inflater, int layoutResId) {
        // Existing children are removed first, so a call replaces the content instead of stacking
        // layouts.
        _content.removeAllViews();
        View contentView = inflater.inflate(layoutResId, null, false);
        _content.addView(contentView);
    }

    protected void showProgress() {
        // The empty container is disabled while loading and enabled again when progress hides.
        _emptyViewContainer.setEnabled(false);
        _progress.setVisibility(View.VISIBLE);
    }

    protected void hideProgress() {
        _emptyViewContainer.setEnabled(true);
        _progress.setVisibility(View.GONE);
    }

    protected void initEmptyView() {
        // Runs from onCreateView, while the fragment is attached. It creates a centered,
        // wrap-content text view using the theme's medium text appearance. Old children are
        // removed so the container holds only this view.
        Context context = getContext();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        _emptyView = new TextView(context);
        _emptyView.setTextColor(ContextCompat.getColor(context, R.color.baseui_black_pale));
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.textAppearanceMedium, typedValue, true);
        TextViewCompat.setTextAppearance(_emptyView, typedValue.data);
        _emptyViewContainer.removeAllViews();
        _emptyViewContainer.addView(_emptyView, params);
    }

    protected void setEmptyText(String text) {
        // Only stored; the text appears the next time updateEmptyView runs, for example when the
        // empty view is made visible.
        _emptyText = text;
    }

    protected void updateEmptyView() {
        if (_emptyText != null) {
            _emptyView.setText(_emptyText);
        } else {
            _emptyView.setText(R.string.baseui_no_data);
        }
    }

    protected void setEmptyViewFor(AbsListView listView) {
        // The container is shown and its text refreshed, then handed to the list, which switches
        // it on and off as its adapter becomes empty or not.
        setEmptyViewVisibility(true);
        listView.setEmptyView(_emptyViewContainer);
    }

    protected void setEmptyViewVisibility(boolean visible) {
        _emptyViewContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            updateEmptyView();
        }
    }

    public void reload() {
        // A fresh filter bundle is built on each call, so the current filter activity values reach
        // the load.
        getViewModel().loadAsync(getFilterBundle());
    }

    public Bundle getFilterBundle() {
        // When arguments exist, filter values are put into that bundle itself, so they stay in the
        // arguments afterwards. They override keys with the same name: args {page=1} with filter
        // {page=3} give page=3.
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }

        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseFilterActivity) {
            Bundle filterBundle = ((BaseFilterActivity) activity).getFilterBundle();
            if (filterBundle != null) {
                args.putAll(filterBundle);
            }
        }

        return args;
    }

    private static Application checkApplication(Activity activity) {
        Application application = activity.getApplication();
        if (application == null) {
            throw new IllegalStateException("Your activity/fragment is not yet attached to "
                    + "Application. You can't request ViewModel before onCreate call.");
        }
        return application;
    }

    private static Activity checkActivity(Fragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            throw new IllegalStateException("Can't create ViewModelProvider for detached fragment");
        }
        return activity;
    }

}
