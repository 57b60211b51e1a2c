/*
 * Password gate screen with three actions: log in, pull passwords from the server, or delete the
 * registration. onCreate binds to SynchronizationService without creating it, and the connection
 * callback installs _listenerSync on the binder. The sync button starts a passwords-only
 * synchronization through that binder and shows a wait dialog. The listener removes the dialog and
 * toasts whether the password was reset. The delete button asks for confirmation and then runs
 * RegistrationKiller, finishing once it completes. Back is ignored, so the activity finishes
 * itself only after a correct password or a completed removal.
 */
package ru.pelraro.android.optimum.core.password;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.app.SynchronizationHelper;
import ru.pelraro.android.optimum.core.prefs.RegistrationKiller;
import ru.pelraro.android.optimum.core.util.Dialogs;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.exception.PasswordException;
import ru.pelraro.android.optimum.logic.states.ISimpleCallback;
import ru.pelraro.android.optimum.sync.SyncController;
import ru.pelraro.android.optimum.sync.process.SyncProcess;
import ru.pelraro.android.optimum.sync.SynchronizationConfig;
import ru.pelraro.android.optimum.sync.SynchronizationService;

/**
 * Activity for password protection
 *
 */
public class LoginActivity extends Activity {

	/**
	 * Managed-dialog ids passed to showDialog and removeDialog and resolved in onCreateDialog.
	 */
	private static final int DIALOG_CONFIRM_DELETE = 0;
	private static final int DIALOG_WAITER = 1;
	private static final int DIALOG_WAITER_REMOVE = 2;
	private static final String TAG = "LoginActivity";

	/**
	 * Non-null only between onServiceConnected and a disconnect or onDestroy, and the sync button
	 * does nothing while it is null.
	 */
	private SynchronizationService.SynchronizationBinder _binder = null;

	private ServiceConnection _connection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			if (_binder != null) {
				_binder.setListenerSyncComplete(null);
				_binder = null;
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			_binder = (SynchronizationService.SynchronizationBinder) service;
			_binder.setListenerSyncComplete(_listenerSync);

			SyncProcess.Type type = _binder.getType();

			// If a password sync is already running when the connection is made, for example after
			// the activity is recreated, the wait dialog is shown again; otherwise any leftover
			// one is removed.
			if (type == SyncProcess.Type.PasswordsSynchronization
					&& _binder.isSyncStarted()) {

				showDialog(DIALOG_WAITER);
			} else {
				removeDialog(DIALOG_WAITER);
			}

		}
	};

	private SyncController.ISyncComplete _listenerSync = new SyncController.ISyncComplete() {
		@Override
		public void onSyncProcessComplete(Runnable exchangeRunnable,
				SyncProcess syncProcess) {
			// exchangeRunnable runs only for a successful process, on whatever thread delivers
			// this callback.
			boolean isSuccess = syncProcess.isSuccessful();

			if (isSuccess) {
				exchangeRunnable.run();
			}

			// After the synchronization job is finished the
			// Waiting-Dialog must be removed.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					removeDialog(DIALOG_WAITER);
				}

			});
			PasswordController passwordController = new PasswordController(LoginActivity.this);
			
			// A connection failure is checked first. Success shows "reset" only when
			// isActivtyDefault also holds, and every other case, including success with
			// isActivtyDefault false, shows "not reset".
			if (syncProcess.isConnectionAttemptFail()) {
				Toaster.showShortToast(LoginActivity.this,
						R.string.msg_sync_network_error);
			} else if (syncProcess.isSuccessful()
					&& passwordController.isActivtyDefault()) {
				Toaster.showShortToast(LoginActivity.this,
						R.string.password_reset);
			} else {
				Toaster.showShortToast(LoginActivity.this,
						R.string.password_not_reset);
			}
		}

		@Override
		public void onSyncAddressError() {
			Logger.error(TAG, "Synchronization address error");
		}
	};

	private View.OnClickListener _listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EditText text = (EditText) findViewById(R.id.password);
			PasswordController controller = new PasswordController(LoginActivity.this);

			try {
				// Failure is reported only by exception; the returned value is ignored, and finish
				// runs only when no exception is thrown.
				controller.isPasswordCorrect(text.getText().toString());

				finish();
			} catch (PasswordException e) {

				// Invalid clears the field so the user can retry here. Any other type also opens
				// CreatePasswordActivity on top, without finishing this screen.
				if (e.getType() == PasswordException.Type.Invalid) {
					Toaster.showShortToast(LoginActivity.this, e.getMessage());

					text.setText("");
				} else {
					text.setText("");
					Toaster.showLongToast(LoginActivity.this, e.getMessage());

					Intent intent = new Intent(LoginActivity.this,
							CreatePasswordActivity.class);

					startActivity(intent);
				}

			}
		}
	};

	private View.OnClickListener _listenerSynchronization = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The binding is made without auto-create, so the binder stays null unless the service
			// is already running.
			if (_binder == null) {
				return;
			}

			showDialog(DIALOG_WAITER);

			// Only the type is changed from the default builder, which lets onServiceConnected
			// recognise a running password sync by the same type.
			SynchronizationConfig config = SynchronizationHelper
					.getDefaultBuilder(LoginActivity.this, false)
					.setType(SyncProcess.Type.PasswordsSynchronization).build();

			_binder.startSynchronization(config);
		}
	};

	private View.OnClickListener _listenerDelete = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showDialog(DIALOG_CONFIRM_DELETE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.password_login);
		// Fixing the orientation and blocking finish-on-outside-touch keeps the gate from being
		// closed or recreated by rotation or a stray tap.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		setFinishOnTouchOutside(false);

		Person agent = Persons.getAgent();

		if (agent != null) {
			TextView tv = (TextView) findViewById(R.id.message);

			tv.setText(agent.name());
		}

		Button button = (Button) findViewById(R.id.button);

		button.setOnClickListener(_listener);

		Button synchronizeButton = (Button) findViewById(R.id.synchronize);

		synchronizeButton.setOnClickListener(_listenerSynchronization);

		Button deleteButton = (Button) findViewById(R.id.delete);

		deleteButton.setOnClickListener(_listenerDelete);

		Intent intent = new Intent(this, SynchronizationService.class);

		// Flag 0 omits BIND_AUTO_CREATE, so onServiceConnected fires only while the service
		// exists.
		bindService(intent, _connection, 0);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// The sync listener is cleared before unbinding so the service no longer calls back into
		// this destroyed activity.
		if (_binder != null) {
			_binder.setListenerSyncComplete(null);

			_binder = null;
		}

		unbindService(_connection);

		super.onDestroy();
	}

	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_WAITER:
			dialog = Dialogs.createWaitDialog(this, R.string.sync_in_progress);
			break;

		case DIALOG_WAITER_REMOVE:
			dialog = Dialogs.createWaitDialog(this,
					R.string.MSG_DELETING_REGISTRATION);
			break;

		case DIALOG_CONFIRM_DELETE:
			dialog = Dialogs.createCommonTwoButtonsMsgBox(this, getString(R.string.password_delete_registration_hint),
					getString(R.string.btn_yes), getString(R.string.btn_cancel),
					new ISimpleCallback() {
						@Override
						public void callback() {
							// The removal waiter is posted to the UI thread before the killer
							// starts.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									showDialog(DIALOG_WAITER_REMOVE);
								}

							});

							RegistrationKiller killer = new RegistrationKiller(
									LoginActivity.this) {
								@Override
								protected void onPostExecute(
										Pair<Boolean, Boolean> result) {
									// The parent handling runs first; then the waiter is removed
									// and the activity closes, whatever flags result holds.
									super.onPostExecute(result);

									removeDialog(DIALOG_WAITER_REMOVE);

									finish();

								}
							};
							killer.execute();
						}
					}, null);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Back is swallowed on purpose, so the gate cannot be skipped with it.
		return;
	}
	
}
