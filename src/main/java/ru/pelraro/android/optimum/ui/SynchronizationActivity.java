/*
 * Shows a list screen that reacts to synchronization events and asks the user for input through
 * dialogs identified by numeric ids. Subclasses supply updateAdapter and set _binder. The binder
 * holds this activity only between onResume and onPause, because onPause hands it null. _syncType
 * decides whether startSync and the password dialog ask for a full, partial or report-request
 * synchronization. Dialogs are built on demand by showDialog through onCreateDialog. Several of
 * them call removeDialog on close, so the next showDialog builds them again instead of reusing a
 * cached one.
 */
package ru.pelraro.android.optimum.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.ActionLog;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.sync.ISyncActivity;
import ru.pelraro.android.optimum.sync.SyncProcess;
import ru.pelraro.android.optimum.sync.SynchronizationService;
import ru.pelraro.android.optimum.ui.common.ISimpleCallback;
import ru.pelraro.android.optimum.ui.prefs.ServiceController;
import ru.pelraro.android.optimum.ui.util.Dialogs;

public abstract class SynchronizationActivity extends ListActivity implements ISyncActivity {

	/**
	 * Dialog ids passed to showDialog. Each one has its own case in onCreateDialog.
	 */
	protected static final int   UNABLE_TO_REGISTER_DIALOG = 0x00;
	protected static final int   CLEANING_PROGRESS_DIALOG  = 0x01;
	protected static final int   TIME_DIVERGENCE_DIALOG    = 0x02;
	protected static final int   REGISTRATION_PASSWORD_DIALOG = 0x03;
	protected static final int   SDCARD_UNMOUNTED_DIALOG      = 0x04;
	protected static final int   BACKUP_PROGRESS_DIALOG      = 0x05;
	
	protected enum SyncType{
		Full,
		Partly,
		Request;
	}
	
	/**
	 * Partly by default. Only Full sends true as the full-sync flag, and Request switches
	 * startSync to a RequestReport sync.
	 */
	protected SyncType _syncType = SyncType.Partly;
	/**
	 * Set by onTimeDivergenceDetected and run after either button of the time-divergence dialog.
	 * It may be null, in which case nothing follows the dialog.
	 */
	private ISimpleCallback _callAfterTimeDivergenceDialog;
	/**
	 * Holds the most recent wait dialog. Both progress cases overwrite it, so it refers to
	 * whichever was built last.
	 */
	private ProgressDialog _progress;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(OptimumApplication.app().getCurrentTheme());
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Stays null for an id with no case, and null is what is returned for it.
		Dialog dialog = null;
		
		switch (id) {
		case UNABLE_TO_REGISTER_DIALOG: {
				dialog = Dialogs.createOkMsgBox(this, 
						android.R.drawable.ic_dialog_alert,
						R.string.pref_registration,
						R.string.MSG_CANNOT_REGISTER_APPLICATION
				);
				break;
			} //case UNABLE_TO_REGISTER_DIALOG
		case CLEANING_PROGRESS_DIALOG: {
				_progress = Dialogs.createWaitDialog(this, R.string.dlg_remove_data);
				dialog = _progress;
				break;
			}//case CLEANING_PROGRESS_DIALOG
		case TIME_DIVERGENCE_DIALOG:{
				ISimpleCallback yesCallback = new ISimpleCallback(){
					@Override
					public void callback() {
						removeDialog(TIME_DIVERGENCE_DIALOG);
						// Opens the system date settings, then runs the stored callback at once,
						// without waiting for the user to come back from settings.
						startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
						
						if (_callAfterTimeDivergenceDialog != null)
							_callAfterTimeDivergenceDialog.callback();
					}
				};

				ISimpleCallback noCallback = new ISimpleCallback(){
					@Override
					public void callback() {
						// The refusal is logged before the dialog is removed and the stored
						// callback continues the work.
						ActionLog.timeSetRejection();
						
						removeDialog(TIME_DIVERGENCE_DIALOG);
						
						if (_callAfterTimeDivergenceDialog != null)
							_callAfterTimeDivergenceDialog.callback();
					}
				};

				dialog = Dialogs.createConfirmDialog(this, 
						getString(R.string.msg_time_divergence_detected), 
						yesCallback, noCallback);
				
				break;
			} //case TIME_DIVERGENCE_DIALOG
		case REGISTRATION_PASSWORD_DIALOG:{
				
				LayoutInflater li = LayoutInflater.from(this);
				View dlg = li.inflate(R.layout.password_layout, null);
				
				// Final so the listener reads the text as it stands when OK is clicked, not when
				// the dialog is built.
				final EditText password = (EditText) dlg.findViewById(R.id.password);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Retries synchronization with the typed password as the third argument.
						// Full mode depends on _syncType, as in startSync.
						_binder.startSynchronization(_syncType == SyncType.Full, null, 
								password.getText().toString());
					}
				};
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.registration_activity_header);
				// Not cancelable, so OK is the only way out. Synchronization is restarted with
				// whatever was typed, even an empty field.
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.btn_ok, listener);
				builder.setView(dlg);
				
				dialog = builder.create();
				break;
			} //case REGISTRATION_PASSWORD_DIALOG
		case SDCARD_UNMOUNTED_DIALOG:{

			ISimpleCallback continueCallback =  new ISimpleCallback() {
				@Override
				public void callback() {
					removeDialog(SDCARD_UNMOUNTED_DIALOG);
					// Continuing with the card unmounted starts synchronization through startSync,
					// so the current _syncType still applies.
					startSync();
				}};
		ISimpleCallback cancelCallback = new ISimpleCallback() {
					@Override
					public void callback() {
						removeDialog(SDCARD_UNMOUNTED_DIALOG);
					}
				};
				dialog = Dialogs.createCommonTwoButtonsMsgBox(this,
						getString(R.string.MSG_SDCARD_IS_UNMOUNTED),
						getString(R.string.btn_continue), getString(R.string.btn_cancel_sync),
						continueCallback, cancelCallback);
				
				break;
			} //case SDCARD_UNMOUNTED_DIALOG
		case BACKUP_PROGRESS_DIALOG: {
			// The message is read once, when the dialog is first built.
			String msg = ServiceController.getInstance().getTaskProgressMessage();
			_progress = Dialogs.createWaitDialog(this, msg);
			dialog = _progress;
			break;
		}
		}
		
		return dialog;
	}

	protected abstract void updateAdapter();
	
	protected void startSync() {
		// A report request always passes true for the full-sync flag. Other types pass true only
		// for Full, so Partly gives false with Type.Default.
		if (_syncType == SyncType.Request) {
			Logger.info("SynchronizationActivity", "Start report request synchronization");
			_binder.startSynchronization(true, SyncProcess.Type.RequestReport);
		} else
			_binder.startSynchronization(_syncType == SyncType.Full, SyncProcess.Type.Default);		
	}
	
	// ISyncActivity interface

	@Override
	public void onTimeDivergenceDetected(ISimpleCallback callback){
		// Stored before the dialog is shown, so either button can find it.
		_callAfterTimeDivergenceDialog = callback;
		showDialog(TIME_DIVERGENCE_DIALOG);
	}
	
	@Override
	public void onMessage(String message) {
		
	}

	@Override
	public void onProgress(String message) {
	}

	@Override
	public void onPasswordRequired() {
		showDialog(REGISTRATION_PASSWORD_DIALOG);
	}

	@Override
	public void onEndSync(boolean showUnRegistredMessage) {
		// The list is refreshed before the optional registration failure dialog appears.
		updateAdapter();
		
		if(showUnRegistredMessage) {
			showDialog(UNABLE_TO_REGISTER_DIALOG);
		}
	}

	@Override
	public void onComplete(Exception lastError) {
		updateAdapter();
	}
	
	@Override
	protected void onResume() {
		// _binder is assigned outside this class and can still be null when the activity resumes.
		if (_binder != null)
			_binder.setSyncActivity(this);		
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		if (_binder != null)
			_binder.setSyncActivity(null);
		
		super.onPause();
	}
	
	
	// syncronization service
	protected SynchronizationService.SynchronizationBinder _binder = null;
}
