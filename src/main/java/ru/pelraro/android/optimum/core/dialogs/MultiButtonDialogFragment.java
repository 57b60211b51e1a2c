/*
 * A dialog fragment that adds up to three buttons to the parent one-button dialog, with their
 * labels read from the fragment arguments. parseArguments first lets the parent read its own
 * arguments, then fills the three label fields. createButtons reads those fields, so
 * parseArguments must have run first, or every label is null and no button is added. Each button
 * reports a different Activity result code through sendResult.
 */
package ru.pelraro.android.optimum.core.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.Nullable;

public class MultiButtonDialogFragment extends OneButtonDialogFragment {
    private String _positiveButton;
    private String _negativeButton;
    private String _cancelButton;

    public static MultiButtonDialogFragment newInstance(Bundle args) {
        MultiButtonDialogFragment frag = new MultiButtonDialogFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected void parseArguments(Bundle args) {
        super.parseArguments(args);

        _positiveButton = getString(args, "button_positive_resid");
        _negativeButton = getString(args, "button_negative_resid");
        _cancelButton = getString(args, "button_cancel_resid");
    }

    @Override
    protected void createButtons(AlertDialog.Builder dialog) {
        // A button is added only when its label resolved to a non-null string, so leaving out an
        // argument leaves out that button.
        if (_positiveButton != null) {
            dialog.setPositiveButton(_positiveButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendResult(Activity.RESULT_OK);
                }
            });
        }
        // The "cancel" argument fills the dialog's negative slot and gives RESULT_CANCELED. The
        // "negative" argument fills the neutral slot below and gives RESULT_FIRST_USER.
        if (_cancelButton != null) {
            dialog.setNegativeButton(_cancelButton, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendResult(Activity.RESULT_CANCELED);
                }
            });
        }
        if (_negativeButton != null) {
            dialog.setNeutralButton(_negativeButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendResult(Activity.RESULT_FIRST_USER);
                }
            });
        }

    }

    /**
     * Dismissing the dialog without a button records RESULT_CANCELED through setResult, not
     * through the sendResult that the buttons use.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        setResult(Activity.RESULT_CANCELED);
    }

    // Argument may hold either a string resource id or a literal string
    @Nullable
    private String getString(Bundle args, String key) {
        String result = null;
        if (args.containsKey(key)) {
            Object obj = args.get(key);
            // An Integer is looked up as a string resource through Fragment.getString(int). Any
            // other type, or a missing key, gives null.
            if (obj instanceof Integer) {
                result = getString((Integer) obj);
            } else if (obj instanceof String) {
                result = (String) obj;
            }
        }
        return result;
    }
}
