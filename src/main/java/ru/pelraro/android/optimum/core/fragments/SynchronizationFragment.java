/*
 * Base for fragments that start synchronization through a binder supplied by the subclass and
 * follow it through local broadcasts. The receiver, registered in onActivityCreated, sends message
 * broadcasts to onProgress and completion or exception broadcasts to onComplete. Both call the
 * subclass's updateAdapter, and onComplete also opens a dialog for four known exception types.
 * Dialogs answer through onActivityResult with their id as request code, where confirming opens
 * date settings, restarts with an entered password, or retries. _syncType, set by subclasses,
 * picks the config built by startSync and by the password retry.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.app.SynchronizationHelper;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.prefs.ServiceController;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.logic.actionlog.ActionLog;
import ru.pelraro.android.optimum.sync.SynchronizationConfig;
import ru.pelraro.android.optimum.sync.SynchronizationService;
import ru.pelraro.android.optimum.sync.common.IProgressListener;
import ru.pelraro.android.optimum.sync.exceptions.NoLicensesException;
import ru.pelraro.android.optimum.sync.exceptions.PasswordRequiredException;
import ru.pelraro.android.optimum.sync.exceptions.TimeDivergenceException;
import ru.pelraro.android.optimum.sync.exceptions.UnableToRegisterException;
import ru.pelraro.android.optimum.sync.process.SyncProcess;

public abstract class SynchronizationFragment extends Fragment implements
		IProgressListener {
	
	/**
	 * Partly until a subclass changes it; Full and Request both pass true as the builder's boolean
	 * argument.
	 */
	protected SyncType _syncType = SyncType.Partly;

	/**
	 * These dialog ids are also the request codes matched in onActivityResult.
	 */
	protected static final int UNABLE_TO_REGISTER_DIALOG = 0;
	protected static final int CLEANING_PROGRESS_DIALOG = 1;
	protected static final int TIME_DIVERGENCE_DIALOG = 2;
	protected static final int REGISTRATION_PASSWORD_DIALOG = 3;
	protected static final int SDCARD_UNMOUNTED_DIALOG = 4;
	protected static final int BACKUP_PROGRESS_DIALOG = 5;
	protected static final int NO_LICENSES_DIALOG = 6;

	protected BroadcastReceiver _receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals("intent_message")) {
				String text = intent.getExtras().getString(
						"key_message");
				onProgress(text);
			} else if (action
					.equals("intent_sync_exception")
					|| action
							.equals("intent_sync_completed")) {
				// When the extra is missing e is null, and onComplete matches none of its
				// exception checks.
				Exception e = (Exception) (intent.getExtras()
						.getSerializable("key_exception"));
				onComplete(e);
				// onSuccessComplete runs after onComplete, and only when the broadcast flags
				// success.
				boolean success = intent.getBooleanExtra("key_success", false);
				if(success) onSuccessComplete();
			} else if (action
					.equals("intent_sync_failed")) {
				Toaster.showLongToast(getActivity(),
						R.string.sync_error);
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only OK and CANCELED results are acted on; any other result code is ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case TIME_DIVERGENCE_DIALOG:
				Intent settings = new Intent(
						android.provider.Settings.ACTION_DATE_SETTINGS);
				startActivity(settings);
				break;

			case REGISTRATION_PASSWORD_DIALOG:

				// The password dialog returns its text under "string_value" inside the
				// "KEY_BUNDLE" extra; missing text becomes an empty string.
				Bundle args = data.getBundleExtra("KEY_BUNDLE");
				String password = args.getString("string_value", "");
				// Builds the same config as startSync plus the password: Full and Request pass
				// true to the builder, and only Request selects RequestReport.
				SynchronizationConfig config = SynchronizationHelper
						.getDefaultBuilder(getActivity(), _syncType == SyncType.Full || _syncType == SyncType.Request)
						.setType(_syncType == SyncType.Request ? SyncProcess.Type.RequestReport : SyncProcess.Type.Default)
						.setPassword(password).build();
				getBinder().startSynchronization(config);
				break;
			// Confirming either of these dialogs retries with the current _syncType.
			case SDCARD_UNMOUNTED_DIALOG:
				startSync();
				break;	
			case NO_LICENSES_DIALOG:
				startSync();
				break;
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			if (requestCode == TIME_DIVERGENCE_DIALOG) {
				// Declining to fix the device time is recorded in the action log.
				ActionLog.timeSetRejection();
			}
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Broadcasts are handled from the moment the activity exists; SessionsListFragment
		// unregisters and registers again around the messages screen.
		registerReceiver();
	}

	/**
	 * Fills the arguments for the given id and opens the matching dialog with this fragment as
	 * target; an unknown id shows nothing.
	 */
	protected void showDialog(int id) {
		Bundle args = new Bundle();
		switch (id) {

		case UNABLE_TO_REGISTER_DIALOG:

			args.putInt("message_resid", R.string.MSG_CANNOT_REGISTER_APPLICATION);
			args.putInt("icon_resid",
					android.R.drawable.ic_dialog_alert);
			DialogsFragment.oneButtonDialog(this, UNABLE_TO_REGISTER_DIALOG, args);
			break;

		case CLEANING_PROGRESS_DIALOG:

			args.putInt("message_resid", R.string.dlg_remove_data);

			DialogsFragment.waitingDialog(this, CLEANING_PROGRESS_DIALOG, args);
			break;

		case TIME_DIVERGENCE_DIALOG:

			args.putInt("message_resid", R.string.msg_time_divergence_detected);
			args.putInt("button_positive_resid", R.string.btn_yes);
			args.putInt("button_neutral_resid", R.string.btn_no);

			DialogsFragment.twoButtonDialog(this, TIME_DIVERGENCE_DIALOG, args);
			break;

		case REGISTRATION_PASSWORD_DIALOG:

			args.putInt("title_resid",
					R.string.registration_activity_header);
			DialogsFragment.passwordEnterDialog(this, REGISTRATION_PASSWORD_DIALOG, args);
			break;

		case SDCARD_UNMOUNTED_DIALOG:

			args.putInt("message_resid",
					R.string.MSG_SDCARD_IS_UNMOUNTED);
			DialogsFragment.twoButtonDialog(this, SDCARD_UNMOUNTED_DIALOG, args);

			break;

		case NO_LICENSES_DIALOG:

			args.putInt("title_resid",
					R.string.MSG_ATTENTION);
			args.putInt("message_resid",
					R.string.sync_error_no_licenses);
			args.putInt("button_positive_resid", R.string.btn_continue);
			args.putInt("button_negative_resid", R.string.btn_cancel_sync);
			
			DialogsFragment.twoButtonDialog(this, NO_LICENSES_DIALOG, args);
			break;	
			
		case BACKUP_PROGRESS_DIALOG:

			// Passes the title as text taken from ServiceController at call time, not as a
			// resource id.
			args.putString("title", ServiceController
					.getInstance().getTaskProgressMessage());
			DialogsFragment.waitingDialog(this, BACKUP_PROGRESS_DIALOG, args);
			break;
		}
	}

	protected void startSync() {
				
		SynchronizationConfig config = null;
		// Request builds a RequestReport config with the flag set; Full and Partly both build
		// Default, differing only in the flag.
		switch (_syncType) {
		case Request:
			Logger.info("SynchronizationActivity", "Start report request synchronization");
			config  = SynchronizationHelper.getDefaultBuilder(getActivity(), true)
					.setType(SyncProcess.Type.RequestReport).build();
			break;

		default:
			config = SynchronizationHelper.
				getDefaultBuilder(getActivity(), _syncType == SyncType.Full)
				.setType(SyncProcess.Type.Default).build();
			break;
		}
		if(config != null)
			getBinder().startSynchronization(config);
	}

	/**
	 * Reflect synchronization progress
	 */
	@Override
	public void onProgress(String text) {
		// Each progress message first dismisses an open two-button dialog, then reloads the list.
		closeOpennedDialogs();
		updateAdapter();
	}
	
	/**
	 * Close twoButtonDialog when on connection error, data corruption error,
	 * and others.
	 */
	private void closeOpennedDialogs() {
		FragmentManager fm = getFragmentManager();
		if (fm != null) {

			// Only a dialog under the tag "TwoButtonDialogFragment" is found; dialogs shown under
			// other tags stay open.
			Fragment fragment = fm.findFragmentByTag("TwoButtonDialogFragment");
			if (fragment != null && fragment instanceof DialogFragment) {
				((DialogFragment) fragment).dismiss();
			}

		}
	}

	/**
	 * What to do when synchronization is complete or an error occur:
	 * invalidate adapter and show a dialog for known errors
	 */
	@Override
	public void onComplete(Exception exception) {

		updateAdapter();

		// Only these four exception types open a dialog; null or any other exception just
		// refreshes the list.
		if (exception instanceof UnableToRegisterException) {

			showDialog(UNABLE_TO_REGISTER_DIALOG);

		} else if (exception instanceof PasswordRequiredException) {

			showDialog(REGISTRATION_PASSWORD_DIALOG);

		} else if (exception instanceof TimeDivergenceException) {

			showDialog(TIME_DIVERGENCE_DIALOG);
			
		} else if (exception instanceof NoLicensesException) {
			
			showDialog(NO_LICENSES_DIALOG);
		
		}
	}
	
	/**
	 * Empty hook for subclasses, run after onComplete when a sync finishes with success.
	 */
	protected void onSuccessComplete(){
		
	}
	
	/**
	 * One receiver instance is registered for three actions.
	 */
	public void registerReceiver() {
		LocalBroadcastManager broadcastManager = LocalBroadcastManager
				.getInstance(getActivity());
		
		broadcastManager.registerReceiver(_receiver, new IntentFilter(
				"intent_message"));
		broadcastManager.registerReceiver(_receiver, new IntentFilter(
				"intent_sync_completed"));
		broadcastManager.registerReceiver(_receiver, new IntentFilter(
				"intent_sync_exception"));
	}

	/**
	 * A single call removes the receiver from all its actions.
	 */
	public void unregisterReceiver() {
		LocalBroadcastManager.getInstance(getActivity())
				.unregisterReceiver(_receiver);
	}

	/**
	 * Called on every progress and completion broadcast; subclasses reload their list here.
	 */
	protected abstract void updateAdapter();
	
	/**
	 * Subclasses return their host activity's binder, which the menu code treats as possibly null.
	 */
	protected abstract SynchronizationService.SynchronizationBinder getBinder();

	protected enum SyncType {
		Full,
		Partly,
		Request
	}


}
