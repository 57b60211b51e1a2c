/*
 * Shows a message box with positive, negative and neutral buttons on top of
 * OneButtonDialogFragment. parseArguments first lets the parent read its own arguments, then
 * resolves the three button labels from resource ids. createButtons wires each button to report
 * its label through onButtonClicked and to send its own result code. Cancelling the dialog without
 * pressing a button reports a configurable code, which defaults to the neutral one.
 */
package ru.pelraro.android.optimum.baseui.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import ru.pelraro.android.optimum.baseui.R;

/**
 * Message box with three buttons
 */
@SuppressWarnings("unused")
public class ThreeButtonDialogFragment extends OneButtonDialogFragment {

    /**
     * These are the result codes the buttons send. -1 and 0 are the same values as
     * Activity.RESULT_OK and RESULT_CANCELED, so a caller can treat the positive and negative
     * results like a plain OK or cancel.
     */
    public static int BUTTON_POSITIVE = -1;
    public static int BUTTON_NEGATIVE = 0;
    public static int BUTTON_NEUTRAL = 1;


    public static String CANCEL_ACTION = "cancel_action";
    private String _positiveButton;
    private String _negativeButton;
    private String _neutralButton;
    /**
     * Holds the code that onCancel reports. It starts as neutral, and parseArguments replaces it
     * with the CANCEL_ACTION argument when one is present.
     */
    private int _cancelAction = BUTTON_NEUTRAL;
    public static ThreeButtonDialogFragment newInstance(Bundle params) {


        ThreeButtonDialogFragment f = new ThreeButtonDialogFragment();

        f.setArguments(params);

        return f;
    }

    @Override
    protected void parseArguments(Bundle p) {
        super.parseArguments(p);
        // Each label comes from a string resource id in the arguments, with yes, no and cancel as
        // fallbacks. Fragment.getString needs the fragment to be attached to resolve it.
        _positiveButton = getString(p.getInt("button_positive_resid",
                R.string.baseui_btn_yes));
        _negativeButton = getString(p.getInt("button_negative_resid",
                R.string.baseui_btn_no));
        _neutralButton = getString(p.getInt("button_neutral_resid",
                R.string.baseui_btn_cancel));
        _cancelAction = p.getInt(CANCEL_ACTION, BUTTON_NEUTRAL);
    }

    protected void createButtons(AlertDialog.Builder builder) {
        // positive button
        builder.setPositiveButton(_positiveButton,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onButtonClicked(_positiveButton);
                        sendResult(BUTTON_POSITIVE);
                    }
                });

        // negative button
        builder.setNegativeButton(_negativeButton,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onButtonClicked(_negativeButton);
                        sendResult(BUTTON_NEGATIVE);
                    }
                });

        // neutral button
        builder.setNeutralButton(_neutralButton,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onButtonClicked(_neutralButton);
                        sendResult(BUTTON_NEUTRAL);
                    }
                });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A back press or an outside touch reports _cancelAction, which is neutral unless
        // CANCEL_ACTION says otherwise. It goes through setResult rather than sendResult, with a
        // fixed label for logging.
        onButtonClicked("cancel dialog");
        setResult(_cancelAction);
    }
}
