/*
 * Hosts a scrolling grid of dashboard cards and runs one loader per card. reload asks the subclass
 * for a manager sized to the screen width in dp. It then builds one row view per manager row and
 * starts each card's loader, using the card's index as the loader id. The loader callbacks map
 * that id back to the card to show its spinner, get its data and refresh it. Cards call back
 * through onReload and showDialog, and dialog and preferences results return through
 * onActivityResult.
 */
package ru.pelraro.android.optimum.baseui.dashboard;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.dashboard.base.DashboardCard;
import ru.pelraro.android.optimum.baseui.dashboard.base.DashboardCardListener;
import ru.pelraro.android.optimum.baseui.loaders.IInitable;
import ru.pelraro.android.optimum.baseui.loaders.MultiProgressFragment;

public abstract class DashboardFragment extends MultiProgressFragment implements DashboardCardListener {
	private static final int ACTIVITY_PREFERENCES = 1;

	/**
	 * Opens preferences with request code 1, which onActivityResult answers with a full reload.
	 */
	protected View.OnClickListener _preferencesClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onOpenPreferences(ACTIVITY_PREFERENCES);
		}
	};
	private View _btnPreferences;

	/**
	 * True only between a single-card reload and its next finished load, so that load does not
	 * scroll the dashboard back to the top.
	 */
	private boolean _reloadSingle = false;
	/**
	 * Card waiting for the result of the dialog it opened; cleared once the result is handed over.
	 */
	DashboardCard _dialogCard;

	private LinearLayout _dashboardView;
	private IDashboardManager _dashboard;
	private ScrollView _scrollView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.baseui_fragment_dashboard, container, false);
		_dashboardView = view.findViewById(R.id.dashboard);
		_scrollView = view.findViewById(R.id.scroll);

		_btnPreferences = view.findViewById(R.id.btn_dashboard_settings);
		_btnPreferences.setOnClickListener(_preferencesClickListener);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Cards are built here, after onCreateView has found the container, scroll view and button
		// that reload uses.
		reload();
	}

	@Override
	protected void onStartLoading(int loaderId) {
		// Loader ids are indexes in the manager's card list, so the id leads straight back to its
		// card.
		DashboardCard dashCard = _dashboard.getByLoaderId(loaderId);
		dashCard.showLoading();
	}

	@Override
	protected IInitable getLoader(int id) {
		DashboardCard card = _dashboard.getByLoaderId(id);
		return card.getData();
	}

	@Override
	protected void onLoadFinished(int loaderId) {
		DashboardCard dashCard = _dashboard.getByLoaderId(loaderId);
		dashCard.updateView();
		if (!_reloadSingle) {
			// Scrolling waits for the next layout pass, when the new card content has been
			// measured; the listener removes itself so it runs once.
			_scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					_scrollView.scrollTo(0, 0);
					_scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			});
		}
		// Reset after every finished load, so only the load started by onReload skips the scroll.
		_reloadSingle = false;
    }

	protected abstract View createIrregularView(LayoutInflater inflater);

	protected boolean isPreferencesEditingAvailable() {
		return false;
	}

	public void reload() {
		if (_dashboard != null) {
			// Loaders are cleared with the old manager's card count before that manager is
			// replaced, because their ids index its card list.
			clearAllLoaders(_dashboard.getCardsCount());
		}

		final Resources resources = getActivity().getResources();
		final DisplayMetrics metrics = resources.getDisplayMetrics();
		// Width is passed in dp, for example 1080 px at density 3.0 gives 360.
		_dashboard = createDashboardManager((int) (metrics.widthPixels / metrics.density));

		_dashboardView.removeAllViews();

		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View irregularView = createIrregularView(inflater);
		if (irregularView != null) {
			_dashboardView.addView(irregularView);
			_btnPreferences.setVisibility(View.GONE);
			// An irregular view replaces the whole grid: no rows are built, no loaders start and
			// the preferences button stays hidden.
			return;
		} else {
			_btnPreferences.setVisibility(isPreferencesEditingAvailable() ? View.VISIBLE : View.GONE);
		}
		for (int i = 0; i < _dashboard.getRowCount(); ++i) {
			View v = inflater.inflate(R.layout.baseui_dashboard_row, null);
			LinearLayout row = (LinearLayout) v.findViewById(R.id.row);
			List<DashboardCard> cards = _dashboard.getDashboardRow(i).getCards();
			for (DashboardCard card : cards) {
				card.attachListener(this);
				View view = card.getView();
				// Zero width with a weight equal to the card's columns makes the cards in a row
				// share its width in proportion, so a 1-column card and a 2-column card take a
				// third and two thirds.
				view.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, card.getColumns()));
				row.addView(view);
				card.showLoading();
				reload(card);
			}

			_dashboardView.addView(row);
		}
	}

	@Override
	public void onReload(DashboardCard card) {
		_reloadSingle = true;
		reload(card);
	}

    @Override
	public void showDialog(DashboardCard card, DialogFragment dialog, int id) {
		if (dialog != null) {
			_dialogCard = card;
			// The target fragment and id let the dialog's result reach onActivityResult, with id
			// as the request code.
			dialog.setTargetFragment(this, id);
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(dialog, dialog.getClass().getSimpleName());
			// Allows the commit even after the activity state has been saved.
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is checked first, so it reloads everything even while a dialog card is
		// waiting.
		if (requestCode == ACTIVITY_PREFERENCES) {
			reload();
		} else if (_dialogCard != null) {
			_dialogCard.onDialogClose(requestCode, resultCode);
			_dialogCard = null;
		} else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void reload(DashboardCard card) {
		// The loader id is the card's position in the manager's list, found by indexOf.
		int loaderId = _dashboard.getLoaderId(card);
		startLoader(loaderId, card.getArguments());
	}

	protected IDashboardManager getDashboardManager() {
		return _dashboard;
	}

	protected abstract IDashboardManager createDashboardManager(int screenWidth);

	protected void onOpenPreferences(int requestCode) { }
}
