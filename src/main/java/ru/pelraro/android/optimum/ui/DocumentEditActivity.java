/*
 * Base activity for editing a document, which keeps its state in a DocumentDataController and
 * decides how leaving the screen ends the editing session. BACK and the script menu item both go
 * through saveSession. A read-only document cancels the session. Otherwise the session is saved
 * when the controller's sale-action check passes, and if it fails a confirmation dialog either
 * adds a new sale action or saves anyway. The controller reports sale-action changes to this
 * activity only between onResume and onPause, and each change is shown as a short toast on the UI
 * thread.
 */
package ru.pelraro.android.optimum.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.logic.SaleActionsManager;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.ui.common.ISimpleCallback;
import ru.pelraro.android.optimum.ui.common.SearchableActivity;
import ru.pelraro.android.optimum.ui.data.DocumentDataController;
import ru.pelraro.android.optimum.ui.states.IErrorContext;
import ru.pelraro.android.optimum.ui.util.Dialogs;
import ru.pelraro.android.optimum.ui.util.Toaster;

/**
 * Activity for documents editing.
 */
public abstract class DocumentEditActivity extends SearchableActivity
	implements IErrorContext, SaleActionsManager.Listener {

	/**
	 * Show dialog for confirmation of new actions creation if those are not
	 * exists. If its confirmed than send request to create sale actions. 
	 */
	private ISimpleCallback _yesCreateSaleAction = new ISimpleCallback() {
		@Override
		public void callback() {
			// A "yes" answer asks the controller to add a new sale action instead of saving the
			// session.
			getDataController().addNewSaleAction();
		}
	};
	
	private ISimpleCallback _noCreateSaleAction = new ISimpleCallback() {
		@Override
		public void callback() {
			// A "no" answer saves the session without creating any sale action.
			getDataController().saveSession();
		}
	};
	
	/**
	 * Return Data Controller for current activity.
	 * 
	 * @see DocumentDataController
	 */
	@Override
	public DocumentDataController getDataController() {
		// The cast requires the base class to hold a DocumentDataController; any other controller
		// throws ClassCastException.
		return (DocumentDataController)super.getDataController();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Read-only mode is copied from the controller once, when the activity is created.
		setReadOnly(getDataController().isReadOnly());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registering only while in the foreground, and clearing in onPause, keeps toasts from
		// being raised for a paused activity.
		getDataController().setSaleActionsListener(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		getDataController().setSaleActionsListener(null);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The script menu is added only while the controller reports inScript; otherwise only the
		// base class items appear.
		if (getDataController().inScript())
			getMenuInflater().inflate(R.menu.document_edit_activity_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case R.id.DIALOG_SALE_ACTIONS_ABSENT:
			dialog = Dialogs.createConfirmDialog(this,
					getString(R.string.MSG_SALE_ACTIONS_ABSENT),
					_yesCreateSaleAction,
					_noCreateSaleAction);
			break;
		case R.id.DIALOG_ERROR_MESSAGE_DIALOG:
			// The error dialog reads its content from the controller's error context and gets this
			// activity as its IErrorContext.
			dialog = Dialogs.createErrorDialog(this, getDataController().getErrorContext(), this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	
	@Override
	public void showErrorDialog() {
		makeDialog(R.id.DIALOG_ERROR_MESSAGE_DIALOG);
	}
	
	/**
	 * Handle shortcut menu item clicks
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res;
		switch (item.getItemId()) {
		case R.id.idm_script_menu:
			Logger.debug(getClass().toString(), "User click on SCRIPT_CONTROL menu");
	    	onShowScriptMenu();
			res = true;
		    break;
			
		default:
		    res = super.onOptionsItemSelected(item);
		}
		
		return res;
	}
	
	protected void onShowScriptMenu() {
		saveSession(true);
	}
	
	/**
	 * Handle BACK button in Android system
	 */
	@Override
	public void onBackPressed() {
		Logger.debug(getClass().toString(), "User press BACK button");
    	// super.onBackPressed is not called, so closing the screen is left to the session handling
    	// below.
    	saveSession(false);
	}
	
	private void saveSession(boolean showScriptMenu) {
		DocumentDataController dc = getDataController();
		if (!this.isReadOnly()) {
			// The flag is stored before saving or showing the dialog, so a later dialog callback
			// that saves or adds an action still sees it.
			dc.setShowScriptMenuFlag(showScriptMenu);
		
			if (dc.checkForAbsentSaleActions()) {
				dc.saveSession();
			}
			else
				makeDialog(R.id.DIALOG_SALE_ACTIONS_ABSENT);
		} else
			dc.cancelSession();
	}
	
	/**
	 * Shows appropriate short toast when current document sale 
	 * actions state changed 
	 */
	public void onSaleActionsChanged(final boolean available) {
		// The toast is posted through runOnUiThread so that it is shown on the UI thread,
		// whichever thread calls the listener.
		runOnUiThread(new Runnable() {
			
			public void run() {
				Toaster.showShortToast(
						DocumentEditActivity.this, 
						available 
							? R.string.MSG_SALE_ACTIONS_AVAILABLE 
							: R.string.MSG_SALE_ACTIONS_UNAVAILABLE);
			}
		});
	}

	public Document getCurrentDocument() {
		return getDataController().getDocument();
	}
}
