/*
 * Shows a non-cancelable, indeterminate progress dialog with a message taken from the arguments. A
 * static request code lets other code ask for the dialog to close as soon as it starts. onStart
 * compares that code with the fragment's target request code and dismisses the dialog on a match.
 * The match clears the code, so each request closes at most one dialog.
 */
package ru.pelraro.android.optimum.baseui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

public class WaitDialogFragment extends BaseDialogFragment {
    /**
     * This static field is shared by every instance. It holds the request code of a dialog that
     * should close on start, and Integer.MIN_VALUE means no such request is pending.
     */
    public static int InstantDissmiss = Integer.MIN_VALUE;
    private String _title;

    public static WaitDialogFragment newInstance(Bundle params) {
        WaitDialogFragment f = new WaitDialogFragment();
        f.setArguments(params);
        // Creating a new dialog clears any pending instant-dismiss request, so a stale code cannot
        // close this dialog.
        resetInstantDissmiss();
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        parseArguments(getArguments());
        // Returning false from onSearchRequested keeps the search key from starting a search while
        // the dialog is showing.
        ProgressDialog dialog = new ProgressDialog(getActivity()) {
            @Override
            public boolean onSearchRequested() {
                return false;
            }
        };

        dialog.setMessage(_title);
        dialog.setIndeterminate(true);
        // Making the fragment non-cancelable stops back presses and outside touches from closing
        // the dialog, so only code can dismiss it.
        setCancelable(false);
        return dialog;
    }

    private void parseArguments(Bundle p) {
        if (p.containsKey("title_resid")) {
            _title = getString(p.getInt("title_resid"));
        } else if (p.containsKey("title")) {
            _title = p.getString("title");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog is dismissed with dismissAllowingStateLoss, so this works even if the host's
        // state has already been saved.
        if (isInstantDissmiss(getTargetRequestCode())) {
            dismissAllowingStateLoss();
        }
    }

    public static boolean isInstantDissmiss(int requestCode) {
        // The check consumes the request. For example, with InstantDissmiss set to 7, the first
        // call with 7 returns true and resets the field, and a second call with 7 returns false.
        if (InstantDissmiss == requestCode) {
            resetInstantDissmiss();
            return true;
        }
        return false;
    }

    private static void resetInstantDissmiss() {
        InstantDissmiss = Integer.MIN_VALUE;
    }

}
