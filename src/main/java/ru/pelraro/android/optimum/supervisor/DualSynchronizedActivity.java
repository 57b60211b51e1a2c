package ru.pelraro.android.optimum.supervisor;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.baseui.dialog.DialogsFragment;
import ru.pelraro.android.optimum.baseui.dialog.WaitDialogFragment;
import ru.pelraro.android.optimum.core.BaseDualActivity;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.sync.SyncController;
import ru.pelraro.android.optimum.sync.SynchronizationConfig;
import ru.pelraro.android.optimum.sync.SynchronizationService;
import ru.pelraro.android.optimum.sync.process.SyncProcess;

/**
 * Two-pane screen that sends its changes by a synchronisation of its own: it is bound to
 * {@link SynchronizationService} while started, shows a waiting dialog during the synchronisation
 * and reports its outcome to {@link #showSyncResult(boolean)}.
 */
public abstract class DualSynchronizedActivity extends BaseDualActivity {

    private static final String TAG = "DualSynchronizedActivity";
    private static final int DIALOG_WAIT_SYNC = 50201;
    private static final int DIALOG_MESSAGE = 50202;

    protected SynchronizationService.SynchronizationBinder _binder = null;

    private final ServiceConnection _connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            _binder = (SynchronizationService.SynchronizationBinder) service;
            _binder.setListenerSyncComplete(_listenerSync);

            // The synchronisation may have been started before the screen was recreated
            if (isSyncStarted()) {
                showWaitingDialog();
            } else {
                dismissWaitingDialog();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (_binder != null) {
                _binder.setListenerSyncComplete(null);
                _binder = null;
            }
        }
    };

    private final SyncController.ISyncComplete _listenerSync = new SyncController.ISyncComplete() {
        @Override
        public void onSyncProcessComplete(Runnable runnable, SyncProcess result) {
            if (result.isSuccessful()) {
                runnable.run();
            }
            dismissWaitingDialog();
            showSyncResult(result.isSuccessful());
        }

        @Override
        public void onSyncAddressError() {
            Logger.error(TAG, "Synchronization address error");
            dismissWaitingDialog();
            showSyncResult(false);
        }
    };

    /**
     * Called on the main thread when the synchronisation started by {@link #startSync} is over.
     */
    protected abstract void showSyncResult(boolean success);

    @Override
    protected void onStart() {
        super.onStart();
        bindService(new Intent(this, SynchronizationService.class), _connection, 0);
    }

    @Override
    protected void onStop() {
        if (_binder != null) {
            _binder.setListenerSyncComplete(null);
            _binder = null;
        }
        unbindService(_connection);
        super.onStop();
    }

    /**
     * Starts the synchronisation built by the caller.
     */
    public void startSync(SynchronizationConfig.Builder builder) {
        if (_binder == null) {
            Logger.warn(TAG, "Synchronization service is not bound");
            showSyncResult(false);
            return;
        }
        showWaitingDialog();
        _binder.startSynchronization(builder.build());
    }

    protected boolean isSyncStarted() {
        return _binder != null && _binder.isSyncStarted();
    }

    protected void showDialogMessage(int messageResId) {
        Bundle args = new Bundle();
        args.putInt("message_resid", messageResId);
        DialogsFragment.oneButtonDialog(this, DIALOG_MESSAGE, args);
    }

    private void showWaitingDialog() {
        if (getSupportFragmentManager().findFragmentByTag(DialogsFragment.TAG_WAITING_DIALOG) == null) {
            Bundle args = new Bundle();
            args.putInt("title_resid", R.string.sync_activity_header);
            WaitDialogFragment dialog = WaitDialogFragment.newInstance(args);
            dialog.setTargetActivityRequestCode(DIALOG_WAIT_SYNC);
            dialog.show(getSupportFragmentManager(), DialogsFragment.TAG_WAITING_DIALOG);
        }
    }

    private void dismissWaitingDialog() {
        DialogsFragment.dismissDialog(this, DialogsFragment.TAG_WAITING_DIALOG, DIALOG_WAIT_SYNC);
    }
}
