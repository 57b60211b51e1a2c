/*
 * Adds print progress handling to ProgressFragment. The fragment registers as the PrintingManager
 * listener on each resume and opens a wait dialog on the first progress event. On completion it
 * closes the dialog and reports any error: configuration errors and IO errors open the printer
 * settings dialog with different messages, other errors show a toast, and a null exception shows
 * nothing.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.os.Bundle;

import java.io.IOException;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.dialogs.PrinterSettingsDialogFragment;
import ru.pelraro.android.optimum.core.dialogs.WaitDialogFragment;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.printing.printing.IPrintProgressListener;
import ru.pelraro.android.optimum.printing.printing.PrinterConfigurationException;
import ru.pelraro.android.optimum.printing.printing.PrintingManager;

/**
 * Fragment implementation with listening printing events
 */
public abstract class ProgressPrintableFragment
        extends ProgressFragment
        implements IPrintProgressListener {

    private WaitDialogFragment _progressDialog = null;
    private static final int DIALOG_PRINTING = 105;

    @Override
    public void onResume() {
        super.onResume();

        // Registering on every resume hands print events to this fragment each time it returns to
        // the foreground.
        PrintingManager.getInstance().setListener(this);
    }

    @Override
    public void onProgress(String message) {
        showWaitDialog();
    }

    @Override
    public void onComplete(Exception exception) {
        dismissWaitDialog();

        // The configuration check comes first, so that exception type gets its own message before
        // the IOException branch is tried.
        if (exception instanceof PrinterConfigurationException) {
            PrinterSettingsDialogFragment.create(this,
                    R.string.printing_configuration_exception);
        } else if (exception instanceof IOException) {
            PrinterSettingsDialogFragment.create(this,
                    R.string.printing_connection_exception);
        } else if (exception != null) {
            Toaster.showLongToast(getActivity(),
                    R.string.printing_exception);
        }
    }

    private void showWaitDialog() {
        // Shown once per print job; later progress messages reuse the open dialog.
        if (_progressDialog == null) {
            Bundle args = new Bundle();
            args.putInt("title_resid", R.string.printing_process);

            _progressDialog = DialogsFragment.waitingDialog(this,
                    DIALOG_PRINTING, args);
        }
    }

    /**
     * Close waiting dialog.
     */
    private void dismissWaitDialog() {
        // DialogsFragment is asked first to dismiss the dialog by request code. Only if it reports
        // false is the held reference closed directly, using dismissAllowingStateLoss, which does
        // not fail after the fragment state has been saved.
        if (!DialogsFragment.dismissWaitingDialog(this, DIALOG_PRINTING)) {
            if (_progressDialog != null) {
                _progressDialog.dismissAllowingStateLoss();
                _progressDialog = null;
            }
        }
        // The reference is cleared in every case, so the next print job opens a fresh dialog.
        _progressDialog = null;
    }
}
