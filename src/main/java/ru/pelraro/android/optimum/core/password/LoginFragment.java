/*
 * Login dialog that blocks the app until the stored password is entered, and also offers a
 * password sync from the server or deletion of the registration. While started, it binds to
 * SynchronizationService and registers a completion listener, showing a waiting dialog if a
 * password sync is already running. The sync button starts a password sync; on completion the
 * listener shows the outcome and refreshes HomeActivity. A correct password marks the session
 * confirmed, while an expired one opens CreatePasswordFragment. Deletion goes through a confirm
 * dialog whose answer arrives in onActivityResult, then runs RegistrationKiller behind a waiting
 * dialog.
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
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ru.pelraro.android.optimum.core.HomeActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.app.AppRunner;
import ru.pelraro.android.optimum.core.app.SynchronizationHelper;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.prefs.RegistrationKiller;
import ru.pelraro.android.optimum.core.states.AuthenticationManager;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.exception.PasswordException;
import ru.pelraro.android.optimum.sync.SyncController;
import ru.pelraro.android.optimum.sync.SynchronizationConfig;
import ru.pelraro.android.optimum.sync.SynchronizationService;
import ru.pelraro.android.optimum.sync.process.SyncProcess;

public class LoginFragment extends DialogFragment {

    private static final String TAG = "LoginFragment";

    /**
     * Request codes for dialogs shown through DialogsFragment; the confirm-delete code comes back
     * in onActivityResult.
     */
    private static final int DIALOG_CONFIRM_DELETE = 0;
    private static final int DIALOG_WAITER = 1;
    private static final int DIALOG_WAITER_REMOVE = 2;

    private static final int REQUEST_CREATE_PASSWORD = 201;

    private EditText _editPassword;

    /**
     * Time of the last back press in milliseconds; -1 means there has been none yet.
     */
    private long _timeBackClicked = -1;

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected or onStop; the sync
     * button does nothing while it is null.
     */
    private SynchronizationService.SynchronizationBinder _binder = null;

    private ServiceConnection _connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Detaches the listener so the service no longer calls into this fragment.
            if (_binder != null) {
                _binder.setListenerSyncComplete(null);
                _binder = null;
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            _binder = (SynchronizationService.SynchronizationBinder) service;
            _binder.setListenerSyncComplete(_listenerSync);

            // On connect, the waiting dialog follows the service state. It is shown only if a
            // password sync is already under way, e.g. when the fragment was stopped and restarted
            // during a sync.
            if (_binder.getType() == SyncProcess.Type.PasswordsSynchronization
                    && _binder.isSyncStarted()) {
                showWaitingSyncDialog();
            } else {
                dismissWaitingSyncDialog();
            }
        }
    };

    private SyncController.ISyncComplete _listenerSync = new SyncController.ISyncComplete() {
        @Override
        public void onSyncProcessComplete(Runnable runnable, SyncProcess result) {
            // The runnable comes from the service and runs only for a successful sync, before the
            // result toast.
            if (result.isSuccessful()) {
                runnable.run();
            }
            dismissWaitingSyncDialog();

            PasswordController controller = new PasswordController(getActivity());
            // A network failure wins. A successful sync that leaves the default password active
            // reports a reset; anything else reports no reset.
            if (result.isConnectionAttemptFail()) {
                Toaster.showShortToast(getActivity(), R.string.msg_sync_network_error);
            } else if (result.isSuccessful() && controller.isActivtyDefault()) {
                Toaster.showShortToast(getActivity(), R.string.password_reset);
            } else {
                Toaster.showShortToast(getActivity(), R.string.password_not_reset);
            }

            updateActivity();
        }

        @Override
        public void onSyncAddressError() {
            Logger.error(TAG, "Synchronization address error");
        }
    };

    public static LoginFragment newInstance() {
        return newInstance(null);
    }

    public static LoginFragment newInstance(Bundle args) {
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // With flags 0 the bind does not create the service, so onServiceConnected fires only
        // while the service exists.
        Intent intent = new Intent(getActivity(), SynchronizationService.class);
        getActivity().bindService(intent, _connection, 0);
    }

    @Override
    public void onStop() {
        // The listener is cleared here because onServiceDisconnected is not called for an explicit
        // unbindService.
        if (_binder != null) {
            _binder.setListenerSyncComplete(null);
            _binder = null;
        }
        getActivity().unbindService(_connection);
        super.onStop();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                final long now = System.currentTimeMillis();
                // A second press within 2000 ms of the previous one stops the application.
                // Otherwise the press time is stored and a hint toast is shown; abs treats the gap
                // the same whichever way the clock moved.
                if (_timeBackClicked > 0 && Math.abs(now - _timeBackClicked) < 2000) {
                    AppRunner.stopApplication(getActivity(), true);
                } else {
                    _timeBackClicked = now;
                    Toaster.showLongToast(getActivity(), R.string.click_for_exit);
                }
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Touches outside do not dismiss the dialog, so it closes only through a correct password,
        // deletion or exiting.
        getDialog().setCanceledOnTouchOutside(false);

        View layout = inflater.inflate(R.layout.fragment_login, container, false);
        _editPassword = (EditText) layout.findViewById(R.id.password);
        Person person = Persons.getAgent();
        if (person != null) {
            ((TextView) layout.findViewById(R.id.message)).setText(person.name());
        }

        Button button = (Button) layout.findViewById(R.id.button);
        button.setOnClickListener(_listener);
        button = (Button) layout.findViewById(R.id.synchronize);
        button.setOnClickListener(_listenerSynchronization);

        button = (Button) layout.findViewById(R.id.delete);
        button.setOnClickListener(_listenerDelete);

        return layout;
    }

    private View.OnClickListener _listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PasswordController controller = new PasswordController(getActivity());
            try {
                // Returns normally only on success; failures arrive as PasswordException.
                controller.isPasswordCorrect(_editPassword.getText().toString());
                AuthenticationManager.setPasswordConfirmed(true);
                dismiss();
            } catch (PasswordException e) {
                // Invalid clears the field so the user can retry. Any other type clears it too,
                // then asks for a new password through CreatePasswordFragment, targeted at this
                // fragment with REQUEST_CREATE_PASSWORD.
                if (e.getType() == PasswordException.Type.Invalid) {
                    Toaster.showShortToast(getActivity(), getString(R.string.password_exception_invalid));
                    _editPassword.setText("");
                } else {
                    _editPassword.setText("");
                    Toaster.showLongToast(getActivity(), getString(R.string.password_exception_expired));
                    CreatePasswordFragment fragment = CreatePasswordFragment.newInstance();
                    fragment.setTargetFragment(LoginFragment.this, REQUEST_CREATE_PASSWORD);
                    fragment.show(getFragmentManager(), null);
                }
            }
        }
    };

    private View.OnClickListener _listenerSynchronization = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_binder == null) {
                return;
            }
            // The waiting dialog is shown before starting; _listenerSync dismisses it when the
            // service reports completion.
            showWaitingSyncDialog();

            SynchronizationConfig config = SynchronizationHelper
                    .getDefaultBuilder(getActivity(), false)
                    .setType(SyncProcess.Type.PasswordsSynchronization)
                    .build();

            _binder.startSynchronization(config);
        }
    };

    private View.OnClickListener _listenerDelete = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showConfirmDeleteDialog();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a positive answer to the confirm-delete dialog starts deletion.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == DIALOG_CONFIRM_DELETE) {
                showWaitingRemoveDialog();

                // When the RegistrationKiller task finishes, the waiting dialog and this login
                // dialog close and HomeActivity refreshes; the result pair is not inspected here.
                new RegistrationKiller(getActivity()){
                    @Override
                    protected void onPostExecute(Pair<Boolean, Boolean> result) {
                        super.onPostExecute(result);

                        DialogsFragment.dismissWaitingDialog(LoginFragment.this, DIALOG_WAITER_REMOVE);
                        LoginFragment.this.dismiss();
                        updateActivity();
                    }
                }.execute();
            }
        }
    }

    private void showConfirmDeleteDialog() {
        Bundle params = new Bundle();
        params.putInt("button_positive_resid", R.string.btn_yes);
        params.putInt("button_negative_resid", R.string.btn_cancel);
        params.putInt("title_resid", R.string.password_delete_registration);
        params.putInt("message_resid", R.string.password_delete_registration_hint);
        DialogsFragment.twoButtonDialog(this, DIALOG_CONFIRM_DELETE, params);
    }

    private void showWaitingSyncDialog() {
        Bundle params = new Bundle();
        params.putInt("title_resid", R.string.sync_in_progress);
        DialogsFragment.waitingDialog(LoginFragment.this, DIALOG_WAITER, params);
    }

    private void dismissWaitingSyncDialog() {
        DialogsFragment.dismissWaitingDialog(this, DIALOG_WAITER);
    }

    private void showWaitingRemoveDialog() {
        Bundle params = new Bundle();
        params.putInt("title_resid", R.string.MSG_DELETING_REGISTRATION);
        DialogsFragment.waitingDialog(LoginFragment.this, DIALOG_WAITER_REMOVE, params);
    }

    private void dismissWaitingRemoveDialog() {
        DialogsFragment.dismissWaitingDialog(this, DIALOG_WAITER_REMOVE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Orientation ignores the sensor while this dialog is resumed and goes back to full sensor
        // on pause.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    }

    @Override
    public void onPause() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        super.onPause();
    }

    /**
     * Any other host activity is left as it is.
     */
    private void updateActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).updateFragments();
        }
    }
}
