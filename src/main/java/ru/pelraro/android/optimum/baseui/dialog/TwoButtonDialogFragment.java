/*
 * Shows a message box with a positive and a negative button on top of OneButtonDialogFragment.
 * parseArguments adds the two button labels after the parent's own argument parsing. createButtons
 * makes the buttons report their labels and send RESULT_OK or RESULT_CANCELED.
 */
package ru.pelraro.android.optimum.baseui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import ru.pelraro.android.optimum.baseui.R;

public class TwoButtonDialogFragment extends OneButtonDialogFragment {

    /**
     * These are protected so that subclasses can reuse or replace the resolved labels.
     */
    protected String _positiveButton;
    protected String _negativeButton;

    public static TwoButtonDialogFragment newInstance(Bundle p) {
        TwoButtonDialogFragment f = new TwoButtonDialogFragment();

        f.setArguments(p);
        return f;
    }

    @Override
    protected void parseArguments(Bundle p) {
        super.parseArguments(p);
        // The labels come from string resource ids in the arguments, with OK and Cancel used when
        // those ids are absent.
        _positiveButton = getString(p.getInt("button_positive_resid",
                R.string.baseui_btn_ok));
        _negativeButton = getString(p.getInt("button_negative_resid",
                R.string.baseui_btn_cancel));
    }

    protected void createButtons(AlertDialog.Builder builder) {
        builder.setPositiveButton(_positiveButton,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onButtonClicked(_positiveButton);
                        sendResult(Activity.RESULT_OK);
                    }
                });

        builder.setNegativeButton(_negativeButton,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onButtonClicked(_negativeButton);
                        sendResult(Activity.RESULT_CANCELED);
                    }
                });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling goes through setResult with RESULT_CANCELED. Unlike the negative button, it
        // does not call onButtonClicked.
        setResult(Activity.RESULT_CANCELED);
    }
}
