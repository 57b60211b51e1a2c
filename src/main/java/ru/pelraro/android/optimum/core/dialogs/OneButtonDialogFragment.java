/*
 * Shows an alert with a title, message, optional icon and one OK button, all taken from the
 * arguments bundle, and reports back to a target fragment. parseArguments fills the fields before
 * the builder uses them, and createButtons is the hook subclasses override to change the buttons.
 * Both the OK button and cancelling report RESULT_OK, with the caller's arguments bundle unchanged
 * under KEY_BUNDLE.
 */
package ru.pelraro.android.optimum.core.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;

import ru.pelraro.android.optimum.core.R;

public class OneButtonDialogFragment extends DialogFragment {
    private String _title = null;
    private String _message = null;
    /**
     * -1 when icon_resid is absent; only positive ids are shown.
     */
    private int    _icon;
    private boolean _isCancelable;

    public static OneButtonDialogFragment newInstance(Bundle arguments) {
        OneButtonDialogFragment dialog = new OneButtonDialogFragment();
        dialog.setArguments(arguments);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle arguments = getArguments();
        parseArguments(arguments);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(this._title);
        builder.setMessage(this._message);
        if (this._icon > 0)
            builder.setIcon(this._icon);

        // Cancelable defaults to true, so the back key can close the dialog and trigger onCancel.
        setCancelable(_isCancelable);

        createButtons(builder);

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling counts as acknowledging, so the caller sees the same code as for OK.
        setResult(Activity.RESULT_OK);
    }

    protected void createButtons(AlertDialog.Builder builder) {
        builder.setPositiveButton(R.string.btn_ok,
                                  new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            sendResult(Activity.RESULT_OK);
                        }
                    });
    }

    protected void parseArguments(Bundle arguments) {
        // title
        if (arguments.containsKey("title_resid")) {
            // Resource ids take precedence over plain strings for both title and message.
            this._title = getString(arguments.getInt("title_resid"));
        } else if (arguments.containsKey("title")) {
            this._title = arguments.getString("title");
        }

        // message
        if (arguments.containsKey("message_resid")) {
            this._message = getString(arguments.getInt("message_resid"));
        } else if (arguments.containsKey("message")) {
            this._message = arguments.getString("message");
        }

        this._icon = arguments.getInt("icon_resid", -1);
        this._isCancelable = arguments.getBoolean("cancelable", true);
    }

    protected void sendResult(int resultCode) {
        // onCancel calls setResult alone, since the dialog is already closing there; the button
        // path also has to dismiss.
        setResult(resultCode);
        dismiss();
    }

    protected void setResult(int resultCode) {
        // Without a target fragment no result is sent.
        if (getTargetFragment() == null) return;

        Intent intent = new Intent();
        //here we return bundle which was passed to
        //dialog through arguments
        intent.putExtra("KEY_BUNDLE", getArguments());

        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
    }
}
