/*
 * Base screen for product lists: it builds a filter bar, the list, tab navigation and feedback
 * from background printing, while subclasses supply the adapter, caption and tab counts. Setup
 * waits for the data controller's asynchronous initialization. If that is unfinished, the screen
 * registers as a listener, shows a wait dialog on resume and builds the bar and list only on
 * completion. Click handlers remove themselves before navigating so a second tap cannot start
 * another transition, and onResume restores them.
 */
package ru.pelraro.android.optimum.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.IOException;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.logic.exception.PrinterConfigurationException;
import ru.pelraro.android.optimum.printing.PrintingManager;
import ru.pelraro.android.optimum.ui.common.IProgressListener;
import ru.pelraro.android.optimum.ui.common.SearchableActivity;
import ru.pelraro.android.optimum.ui.data.ItemsDataController;
import ru.pelraro.android.optimum.ui.states.initialization.IAsyncInitializationListener;
import ru.pelraro.android.optimum.ui.util.Dialogs;
import ru.pelraro.android.optimum.ui.util.Toaster;

public abstract class ItemsActivity extends SearchableActivity implements
		IAsyncInitializationListener, IProgressListener {

	private final static int DIALOG_UNITS = 0;
	private final static int DIALOG_PRINT_PROGRESS = 2;

	private ProgressDialog _progressDialog = null;

	TextView _leftPagesMarker;
	TextView _rightPagesMarker;

	private ItemsDataController dc;

	private LinearLayout _filterLayout;

	/**
	 * Chosen once in onCreate from a preference, which decides whether a tap or a long press opens
	 * the filter and which one opens the catalog.
	 */
	private View.OnClickListener _filterClickListener = null;
	private View.OnLongClickListener _filterLongClickListener = null;

	// Event handlers
	private final AdapterView.OnItemClickListener _itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Removed before navigating so a double tap opens only one info screen; onResume sets
			// it again.
			parent.setOnItemClickListener(null);

			// The row id, not the position, identifies the product and is narrowed to int.
			dc.gotoItemInfoActivity((int) id);
		}
	};

	private final AdapterView.OnItemLongClickListener _itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			boolean result = false;

			// The position is stored in the controller so the unit dialog built later knows which
			// row it serves. Returning false when no unit dialog is used leaves the long press
			// unconsumed.
			if (dc.isUnitsDialogUsed()) {
				dc.setCurPosition(position);

				makeDialog(DIALOG_UNITS);
				result = true;
			}

			return result;
		}
	};

	//
	// Activity methods
	//
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must come before initialize, which may run in this method and attaches these
		// listeners.
		prepareListeners();

		setContentView(R.layout.common_filter_list_activity);

		// Get data controller
		dc = (ItemsDataController) getDataController();

		String caption = getActivityCaption();
		int leftTabCount = getLeftTabsCount();
		int rightTabCount = getRightTabsCount();

		createActivityCaption(caption, leftTabCount, rightTabCount);

		_leftPagesMarker = (TextView) findViewById(R.id.leftPagesMarker);
		_rightPagesMarker = (TextView) findViewById(R.id.rightPagesMarker);

		// If initialization has already finished, the screen is built now; otherwise
		// onInitializationComplete builds it later.
		if (dc.isAsyncInitializationComplete()) {
			initialize();
		} else {
			dc.addListener(this);
		}
	}

	private void prepareListeners() {
		SharedPreferences prefs = OptimumApplication.app()
				.getSharedPreferences();

		String DEFAULT_KEY = getString(R.string.pref_key_filter_access);

		boolean filterFirst = prefs.getBoolean(DEFAULT_KEY, false);

		// With the preference on, a tap opens the filter and a long press opens the catalog. With
		// it off or missing, the two gestures swap.
		if (filterFirst) {
			_filterClickListener = new View.OnClickListener() {
	    		@Override
				public void onClick(View view) {
	    			// Each handler clears one listener of the filter bar and the click listeners
	    			// of any page markers before leaving, so no second navigation starts from this
	    			// screen.
	    			view.setOnLongClickListener(null);

					if (_leftPagesMarker != null)
						_leftPagesMarker.setOnClickListener(null);
					if (_rightPagesMarker != null)
						_rightPagesMarker.setOnClickListener(null);

	    			dc.gotoFilter();
				}
			};

			_filterLongClickListener = new View.OnLongClickListener() {

	    		@Override
				public boolean onLongClick(View view) {
					view.setOnClickListener(null);

					if (_leftPagesMarker != null)
						_leftPagesMarker.setOnClickListener(null);
					if (_rightPagesMarker != null)
						_rightPagesMarker.setOnClickListener(null);

					dc.gotoCatalog();

					return true;
				}
			};
		} else {
			_filterClickListener = new View.OnClickListener() {
	    		@Override
				public void onClick(View view) {
	    			view.setOnClickListener(null);

					if (_leftPagesMarker != null)
						_leftPagesMarker.setOnClickListener(null);
					if (_rightPagesMarker != null)
						_rightPagesMarker.setOnClickListener(null);

	    			dc.gotoCatalog();
				}
			};

			_filterLongClickListener = new View.OnLongClickListener() {
	    		@Override
				public boolean onLongClick(View view) {
	    			view.setOnLongClickListener(null);

					if (_leftPagesMarker != null)
						_leftPagesMarker.setOnClickListener(null);
					if (_rightPagesMarker != null)
						_rightPagesMarker.setOnClickListener(null);

	    			dc.gotoFilter();

					return true;
				}
			};
		}

	}

	private void initialize() {
		// _filterLayout stays null until this runs, which is why onResume checks it.
		_filterLayout = createFilterLayout(R.id.commonFilter, dc.getFilter());

		_filterLayout.setOnClickListener(_filterClickListener);
		_filterLayout.setOnLongClickListener(_filterLongClickListener);

		getListView().setOnItemClickListener(_itemClickListener);
		getListView().setOnItemLongClickListener(_itemLongClickListener);

		setListAdapter(createListAdapter());
	}

	@Override
	public void notifyDataChanged() {
		updateFilterLayout(_filterLayout, dc.getFilter());

		super.notifyDataChanged();
	}

	@Override
	protected boolean onNavigationRight() {

		return dc.gotoRightTab();
	}

	@Override
	protected boolean onNavigationLeft() {

		return dc.gotoLeftTab();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		switch (id) {
		case DIALOG_UNITS:
			// The dialog context is built from the position stored by the long-click handler. When
			// there are no unit names, the base class creates the dialog instead.
			final ItemsDataController.SelectUnitDialogContext dlg = dc
					.createSelectUnitDialogContext();
			DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					dlg.onOK(item);
				}

			};
			String[] items = dlg.items();
			if (items != null) {
				result = Dialogs.chooserDialog(this,
						getString(R.string.select_unit), items, clickListener);
			} else {
				result = super.onCreateDialog(id);
			}

			break;
		case R.id.DIALOG_WAIT:
			result = Dialogs.createWaitDialog(this);
			break;
		case DIALOG_PRINT_PROGRESS:
			// Search is blocked while printing and the dialog cannot be cancelled, so it closes
			// only through onComplete.
			_progressDialog = new ProgressDialog(this) {
				@Override
				public boolean onSearchRequested() {
					return false;
				}
			};
			_progressDialog.setMessage(getString(R.string.printing_process));

			_progressDialog.setIndeterminate(true);
			_progressDialog.setCancelable(false);
			result = _progressDialog;
			break;

		default:
			result = super.onCreateDialog(id);
		}

		return result;
	}

	@Override
	public void onInitializationComplete() {
		initialize();
		removeDialog(R.id.DIALOG_WAIT);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (dc.isAsyncInitializationInProgress()) {
			showDialog(R.id.DIALOG_WAIT);
		}

		if (_filterLayout != null) {
			_filterLayout.setOnClickListener(_filterClickListener);
			_filterLayout.setOnLongClickListener(_filterLongClickListener);
		}

		// Only the click listener needs restoring, because the long-click handler never removes
		// itself.
		getListView().setOnItemClickListener(_itemClickListener);

		PrintingManager pm = PrintingManager.getInstance();
		pm.setListener(this);

		// When no print job is running, onComplete gets the manager's last exception. That removes
		// any progress dialog and shows an error toast if the exception is not null.
		if (pm.getStatus() != AsyncTask.Status.RUNNING) {
			onComplete(pm.getException());
		}

		// Rebuilt on every resume, so caption text that depends on settings stays current.
		updateActivityCaption(getActivityCaption(), getLeftTabsCount(),
				getRightTabsCount());
	}

	@Override
	protected void onPause() {
		// Removed on pause; onResume shows it again if loading is still running.
		removeDialog(R.id.DIALOG_WAIT);

		super.onPause();
	}

	@Override
	public boolean onSearchRequested() {
		if (dc.isAsyncInitializationComplete())
			return super.onSearchRequested();
		else
			return false;
	}

	@Override
	public void onProgress(String value) {
		// Only the first progress report opens the dialog, because later ones find the field
		// already set. onComplete clears the field so the next print opens a fresh dialog.
		if (_progressDialog == null) {
			makeDialog(DIALOG_PRINT_PROGRESS);
		}
	}

	@Override
	public void onComplete(Exception e) {
		_progressDialog = null;
		removeDialog(DIALOG_PRINT_PROGRESS);

		// Configuration errors, IOException connection errors and any other exception each get
		// their own message; a null exception shows nothing.
		if (e instanceof PrinterConfigurationException) {
			Toaster.showLongToast(this,
					R.string.printing_configuration_exception);
		} else if (e instanceof IOException) {
			Toaster.showLongToast(this, R.string.printing_connection_exception);
		} else if (e != null) {
			Toaster.showLongToast(this, R.string.printing_exception);
		}
	}

	protected abstract ListAdapter createListAdapter();

	protected abstract String getActivityCaption();

	protected abstract int getRightTabsCount();

	protected abstract int getLeftTabsCount();
}
