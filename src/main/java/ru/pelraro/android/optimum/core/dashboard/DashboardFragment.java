/*
 * Lays out dashboard cards in rows and runs one loader per card through the base progress
 * fragment, mapping loader ids back to cards through the dashboard manager. reload runs once the
 * activity exists and again after preferences close. It drops the old loaders, asks the subclass
 * for a manager sized to the screen width in dp, and then either shows a view supplied by the
 * subclass or inflates one row per manager row. Cards call back through the listener methods:
 * onReload restarts one card's loader, and showDialog routes a dialog's result to its card through
 * onActivityResult.
 */
package ru.pelraro.android.optimum.core.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.base.DashboardCard;
import ru.pelraro.android.optimum.core.dashboard.base.DashboardCardListener;
import ru.pelraro.android.optimum.core.dashboard.base.DashboardRow;
import ru.pelraro.android.optimum.core.fragments.MultiProgressFragment;
import ru.pelraro.android.optimum.core.loaders.IInitable;

public abstract class DashboardFragment extends MultiProgressFragment implements DashboardCardListener {

    /**
     * Passes the preferences request code so the result comes back to onActivityResult, which then
     * rebuilds the whole dashboard.
     */
    protected View.OnClickListener _preferencesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onOpenPreferences(ACTIVITY_PREFERENCES);
        }
    };

    private static final int ACTIVITY_PREFERENCES = 1;

    private IDashboardManager _dashboard;

    private ScrollView _scrollView;
    private LinearLayout _dashboardView;
    private View _btnPreferences;

    /**
     * Set by onReload so onLoadFinished skips scrolling to the top; it is cleared as soon as the
     * next load finishes.
     */
    private boolean _reloadSingle = false;
    /**
     * The card whose dialog is open; it receives the next result that is not the preferences one.
     */
    DashboardCard _dialogCard;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(isMenuAvailable());

        View root = inflater.inflate(R.layout.fragment_dashboard, container, false);
        _dashboardView = (LinearLayout) root.findViewById(R.id.dashboard);
        _scrollView = (ScrollView) root.findViewById(R.id.scroll);
        _btnPreferences = root.findViewById(R.id.btn_dashboard_settings);
        _btnPreferences.setOnClickListener(_preferencesClickListener);

        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reload();
    }

    @Override
    protected void onStartLoading(int id) {
        // Loader ids are indexes into the manager's card list, so an id maps straight back to its
        // card.
        _dashboard.getByLoaderId(id).showLoading();
    }

    @Override
    protected IInitable getLoader(int id) {
        return _dashboard.getByLoaderId(id).getData();
    }

    @Override
    protected void onLoadFinished(int id) {
        _dashboard.getByLoaderId(id).updateView();
        if (!_reloadSingle) {
            // After a full reload, scrolls to the top once the next layout pass is done. The
            // listener removes itself, so it runs only once, and below API 16 the older removal
            // method is used because the newer one is missing.
            _scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            _scrollView.scrollTo(0, 0);

                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                                _scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            else
                                _scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
        }
        _reloadSingle = false;
    }

    /**
     * Creates dashboard layout
     */
    public void reload() {
        // Loaders started for the previous manager's cards are cleared before a new manager
        // replaces it.
        if (_dashboard != null)
            clearAllLoaders(_dashboard.getCardsCount());

        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        // Width is passed in dp; for example, 1080 px at density 2.625 gives 411.
        _dashboard = createDashboardManager((int) (metrics.widthPixels / metrics.density));

        _dashboardView.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflate cards
        View view = createIrregularView(inflater);
        // A non-null view from the subclass replaces all card rows and hides the preferences
        // button.
        if (view != null) {
            _dashboardView.addView(view);
            _btnPreferences.setVisibility(View.GONE);
        } else {
            _btnPreferences.setVisibility(isPreferencesEditingAvailable() ? View.VISIBLE : View.GONE);
            for (int i = 0; i < _dashboard.getRowCount(); i++) {
                DashboardRow row = _dashboard.getDashboardRow(i);
                LinearLayout dashRow = (LinearLayout) inflater.inflate(R.layout.dashboard_row, null).findViewById(R.id.row);

                for (DashboardCard card : row.getCards()) {
                    card.attachListener(this);
                    View cardView = card.getView();
                    // Zero width with weight equal to the card's columns splits the row by
                    // columns; for example, cards of 1 and 2 columns get one third and two thirds.
                    cardView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, card.getColumns()));
                    dashRow.addView(cardView);
                    // run loader
                    card.showLoading();
                    reload(card);
                }
                _dashboardView.addView(dashRow);
            }
        }
    }

    @Override
    public void onReload(DashboardCard card) {
        _reloadSingle = true;
        reload(card);
    }

    @Override
    public void showDialog(DashboardCard card, DialogFragment dialog, int requestCode) {
        if (dialog != null) {
            _dialogCard = card;
            dialog.setTargetFragment(this, requestCode);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(dialog, dialog.getClass().getSimpleName());
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A dialog that uses request code 1 would be taken as the preferences result.
        if (requestCode == ACTIVITY_PREFERENCES) {
            reload();
        } else if (_dialogCard != null) {
            _dialogCard.onDialogClose(requestCode, resultCode);
            _dialogCard = null;
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Start card loader
     *
     * @param card Card
     */
    private void reload(DashboardCard card) {
        int id = _dashboard.getLoaderId(card);
        // indexOf gives -1 for a card not in the manager's list, and no loader is started for it.
        if (id < 0) {
            return;
        }

        startLoader(id, card.getArguments());
    }

    protected abstract IDashboardManager createDashboardManager(int width);

    protected abstract View createIrregularView(LayoutInflater inflater);

    protected boolean isMenuAvailable() {
        return false;
    }

    protected boolean isPreferencesEditingAvailable() {
        return false;
    }

    protected void onOpenPreferences(int requestCode) {
    }

    protected IDashboardManager getDashboardManager() {
        return _dashboard;
    }
}
