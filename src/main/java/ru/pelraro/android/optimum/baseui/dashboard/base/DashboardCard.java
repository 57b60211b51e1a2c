/*
 * Base for one dashboard card. It lazily inflates a frame with a progress container and a content
 * container, places the subclass's view inside, and toggles the progress for loading and refresh.
 * The host attaches itself as listener, so a card can request its own reload or a dialog. The
 * arguments bundle is what the host passes when starting the card's loader.
 */
package ru.pelraro.android.optimum.baseui.dashboard.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.loaders.IInitable;

public abstract class DashboardCard {
    private View _view;
    private FrameLayout _content;
    private View _progress;
    private Bundle _args;
    private Context _ctx;
    private String _type;

    /**
     * Null until attachListener is called; reload does nothing while it is null.
     */
    protected DashboardCardListener _listener;

    public DashboardCard(Context ctx, String type) {
        _ctx = ctx;
        _type = type;
    }

    protected Context getContext() {
        return _ctx;
    }

    protected String getType() {
        return _type;
    }

    public abstract String getTitle();
    public abstract int getColumns();
    public abstract IInitable getData();

    public abstract int getId();
    public abstract boolean isAvailable();

    public abstract String getDescription();

    public DialogFragment getPreferenceDialog() {
        return null;
    }

    /**
     * После закрытия диалога, открытого с помощью {@link DashboardCardListener#showDialog}
     */
    public void onDialogClose(int id, int resultCode) {

    }

    /**
     * Progress is hidden before the subclass refresh; like showLoading, this needs getView to have
     * run first, or the progress view is null.
     */
    public final void updateView() {
        _progress.setVisibility(View.GONE);
        updateCardView();
    }

    public void showLoading() {
        _progress.setVisibility(View.VISIBLE);
    }

    protected abstract View createCardView();
    protected abstract void updateCardView();

    /**
     * Layout of the card frame with the progress and content containers.
     */
    protected int getLayoutResourceId() {
        return R.layout.baseui_dashboard_card_layout;
    }

    /**
     * Inflated without a parent; the caller sets layout params when adding the view to a row.
     */
    protected final View createView() {
        View v = LayoutInflater.from(getContext()).inflate(getLayoutResourceId(), null);
        _progress = v.findViewById(R.id.progress_container);
        _content = v.findViewById(R.id.content_container);
        _content.addView(createCardView());
        return v;
    }

    public View getView() {
        // Built once and cached, so later calls return the same view and the frame is never
        // inflated twice.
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
     * Goes through the host, so the reload uses the card's loader id and arguments.
     */
    protected final void reload() {
        if (_listener != null) {
            _listener.onReload(this);
        }
    }

    public void setArguments(Bundle args) {
        _args = args;
    }

    public Bundle getArguments() {
        return _args;
    }

    protected int getColor(int resId) {
        return ContextCompat.getColor(getContext(), resId);
    }

    protected String getString(int resId) {
        return getContext().getString(resId);
    }

    protected String getString(int resId, Object... formatArgs) {
        return getContext().getString(resId, formatArgs);
    }
}
