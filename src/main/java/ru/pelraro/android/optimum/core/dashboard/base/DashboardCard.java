package ru.pelraro.android.optimum.core.dashboard.base;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.loaders.IInitable;

/**
 * Dashboard card holding its {@link View} and the data provided by an {@link IInitable} loader.
 */

public abstract class DashboardCard {
    /**
     * Created once by getView and reused; the progress and content views belong to it.
     */
    private View _view;
    private View _progress;
    private FrameLayout _content;
    private Context _ctx;
    private Bundle _args;
    protected DashboardCardListener _listener;

    public DashboardCard(Context context) {
        _ctx = context;
    }

    protected Context getContext() {
        return _ctx;
    }

    /**
     * Final so loading progress is always hidden before the subclass redraws its data.
     */
    public final void updateView() {
        _progress.setVisibility(View.GONE);
        updateCardView();
    }

    /**
     * Card can override method to change progress behavior before loading data from card data provider
     */
    public void showLoading() {
        // Requires getView to have run first, since _progress is set only in createView.
        _progress.setVisibility(View.VISIBLE);
    }

    public abstract IInitable getData();

    abstract protected void updateCardView();

    /**
     * Must return view for card content.
     * Invoked lazily when the card view is first requested.
     **/
    abstract protected View createCardView();

    public abstract boolean isAvailable();

    public abstract int getId();

    public abstract String getTitle();

    public abstract String getDescription();

    public abstract int getColumns();

    /**
     * Wraps the card's own view in a common frame with a progress overlay; the card view goes into
     * the content container.
     */
    protected final View createView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dashboard_card_layout, null);
        _progress = view.findViewById(R.id.progressContainer);
        _content = (FrameLayout) view.findViewById(R.id.contentContainer);
        _content.addView(createCardView());
        return view;
    }

    /**
     * Builds the view on first call only; later calls return the same instance.
     */
    @Nullable
    public View getView() {
        if (_view == null) {
            _view = createView();
        }
        return _view;
    }

    public final void attachListener(DashboardCardListener listener) {
        _listener = listener;
    }

    public final void clearListener() {
        _listener = null;
    }

    /**
     * Does nothing when no listener is attached, e.g. after clearListener.
     */
    protected final void reload() {
        if (_listener != null)
            _listener.onReload(this);
    }

    /**
     * @return extra data for card
     */
    @Nullable
    public Bundle getArguments() {
        return _args;
    }

    public void setArguments(Bundle data) {
        _args = data;
    }

    /**
     * Returns the settings dialog of the card, or null if the card has none.
     * Its result is processed in {@link DashboardCard#onDialogClose(int, int)}.
     */
    @Nullable
    public DialogFragment getPreferenceDialog() {
        return null;
    }

    /**
     * Card can override this to handle the result of its preference dialog.
     *
     * @param requestCode Some code to identify card
     * @param response    Response from preference dialog
     */
    public void onDialogClose(int requestCode, int response) {
    }

    protected int getColor(int id) {
        return ContextCompat.getColor(getContext(), id);
    }

    protected String getString(int id) {
        return getContext().getString(id);
    }

    protected String getString(int id, Object... args) {
        return getContext().getString(id, args);
    }
}
