/*
 * Login screen that checks the entered password through PasswordController. A wrong password is
 * rejected, and an expired or default one sends the user to CreatePasswordActivity. The screen
 * binds to SynchronizationService so that the user can run a password synchronization, and shows a
 * wait dialog while it runs. It can also delete the device registration after confirmation, which
 * closes the screen. Back is disabled, so the screen closes only on a correct login or after
 * deletion.
 */
package ru.pelraro.android.optimum.password;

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

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.password.exceptions.PasswordException;
import ru.pelraro.android.optimum.sync.SyncController;
import ru.pelraro.android.optimum.sync.SyncProcess;
import ru.pelraro.android.optimum.sync.SynchronizationService;
import ru.pelraro.android.optimum.ui.common.ISimpleCallback;
import ru.pelraro.android.optimum.ui.prefs.PreferenceRegistration;
import ru.pelraro.android.optimum.ui.util.Dialogs;
import ru.pelraro.android.optimum.ui.util.Toaster;

/**
 *  Активити ввода пароля.
 */
public class LoginActivity extends Activity {

	/**
	 * Null until the service connection is made and again after it drops; the sync button does
	 * nothing while it is null.
	 */
	private SynchronizationService.SynchronizationBinder _binder = null;

	/**
	 * Ids for the legacy managed dialogs handled in onCreateDialog.
	 */
	private static final int DIALOG_CONFIRM_DELETE = 0;
	private static final int DIALOG_WAITER = 1;
	private static final int DIALOG_WAITER_REMOVE = 2;

	/**
	 * isPasswordCorrect returns normally only for a valid, unexpired password, so reaching finish
	 * means login succeeded. The field is cleared after every failure.
	 */
	private View.OnClickListener _listener = new View.OnClickListener() {

		public void onClick(View v) {
			EditText t = (EditText) findViewById(R.id.password);
			PasswordController pwController = new PasswordController();

			try {
				pwController.isPasswordCorrect(t.getText().toString());
				finish();
			} catch (PasswordException e) {
				if (e.getType() == PasswordException.Type.Invalid) {
					Toaster.showShortToast(LoginActivity.this, e.getMessage());
					t.setText("");
				} else {
					t.setText("");
					Toaster.showLongToast(LoginActivity.this, e.getMessage());
					Intent activity = new Intent(LoginActivity.this, CreatePasswordActivity.class);
					startActivity(activity);
				}
			}
		}
	};

	private View.OnClickListener _listenerSynchronization = new View.OnClickListener() {

		public void onClick(View v) {
			if (_binder == null) {
				return;
			}
			// The wait dialog is shown first; _listenerSync removes it when the process completes.
			showDialog(DIALOG_WAITER);
			_binder.startSynchronization(false, SyncProcess.Type.PasswordsSynchronization);
		}
	};

	private View.OnClickListener _listenerDelete = new View.OnClickListener() {

		public void onClick(View v) {
			showDialog(DIALOG_CONFIRM_DELETE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setTheme(OptimumApplication.app().getCurrentDialogTheme());
		setContentView(R.layout.password_login);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		Person agent = Persons.getAgent();
		if (agent != null) {
			TextView message = (TextView) findViewById(R.id.message);
			message.setText(agent.getShortName());
		}

		Button b = (Button) findViewById(R.id.button);
		b.setOnClickListener(_listener);

		Button bSync = (Button) findViewById(R.id.synchronize);
		bSync.setOnClickListener(_listenerSynchronization);

		Button bDelete = (Button) findViewById(R.id.delete);

		bDelete.setOnClickListener(_listenerDelete);

		Intent i = new Intent(this, SynchronizationService.class);
		// Flag 0 omits BIND_AUTO_CREATE, so the binding connects only while the service has been
		// started elsewhere.
		bindService(i, _connection, 0);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Paired with the bind in onCreate so that the connection does not outlive the activity.
		unbindService(_connection);
		super.onDestroy();
	}

	private ServiceConnection _connection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			if (_binder != null) {
				// Unregisters the completion listener so that the service no longer calls back
				// into this activity.
				_binder.setListenerSyncComplete(null);
			}
			_binder = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			_binder = (SynchronizationService.SynchronizationBinder) service;
			_binder.setListenerSyncComplete(_listenerSync);

			SyncProcess.Type type = _binder.getType();
			// Restores the wait dialog if a password synchronization is already running, for
			// example when the activity was recreated during one, and removes a leftover dialog
			// otherwise.
			if (type == SyncProcess.Type.PasswordsSynchronization && _binder.isSyncStarted()) {
				showDialog(DIALOG_WAITER);
			} else {
				removeDialog(DIALOG_WAITER);
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;
		switch (id) {
		case DIALOG_CONFIRM_DELETE:
			dialog = Dialogs.createCommonTwoButtonsMsgBox(this,
					getString(R.string.password_delete_registration_hint),
					getString(R.string.btn_yes), getString(R.string.btn_cancel),
					new ISimpleCallback() {

						@Override
						public void callback() {
							// Confirming the deletion shows the wait dialog, starts
							// RegistrationKiller, and on its completion removes the dialog and
							// closes the login screen whatever the result pair holds.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									showDialog(DIALOG_WAITER_REMOVE);
								}
							});
							PreferenceRegistration.RegistrationKiller killer = new PreferenceRegistration.RegistrationKiller() {
								@Override
								protected void onPostExecute(Pair<Boolean, Boolean> result) {
									super.onPostExecute(result);
									removeDialog(DIALOG_WAITER_REMOVE);
									LoginActivity.this.finish();
								}
							};
							killer.execute();
						}
					}, null);
			break;
		case DIALOG_WAITER:
			dialog = Dialogs.createWaitDialog(this, R.string.sync_in_progress);
			break;
			
		case DIALOG_WAITER_REMOVE:
			dialog = Dialogs.createWaitDialog(this, R.string.MSG_DELETING_REGISTRATION);
			break;
			
		default:
			// Unknown ids fall back to the platform's handling.
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * Called when a synchronization finishes. The supplied callback runs only for a successful
	 * process, and the wait dialog is removed on the UI thread.
	 */
	private SyncController.ISyncComplete _listenerSync = new SyncController.ISyncComplete() {
		public void onSyncProcessComplete(ISimpleCallback callback, SyncProcess process) {
			final boolean isSuccessful = process.isSuccessful();

			if (isSuccessful) {
				callback.callback();
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_WAITER);
				}
			});

			PasswordController controller = new PasswordController();

			// The toast is chosen in priority order: a failed connection reports a network error;
			// success with the default password now stored as the latest one reports a reset;
			// anything else reports no reset.
			if (process.isConnectionAttemptFail()) {
				Toaster.showShortToast(LoginActivity.this, R.string.msg_sync_network_error);
			} else if (process.isSuccessful() && controller.isActivtyDefault()) {
				Toaster.showShortToast(LoginActivity.this, R.string.password_reset);
			} else {
				Toaster.showShortToast(LoginActivity.this, R.string.password_not_reset);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
	}
}
