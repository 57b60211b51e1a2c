/*
 * A four-button alert built from a custom layout. The positive, neutral and negative buttons each
 * report a fixed result code and then dismiss. The fourth button, labelled with the cancel string,
 * only dismisses. onCreateDialog parses the arguments into fields before building the view.
 * setResult passes the arguments Bundle to the target fragment through onActivityResult, and to
 * the host activity through onResult when the activity implements DialogFragmentCallback. onCancel
 * is empty, so cancelling by back press or outside touch runs no result code here.
 */
package ru.pelraro.android.optimum.baseui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.dialog.DialogsFragment.DialogParam;
import ru.pelraro.android.optimum.baseui.log.Logger;
import ru.pelraro.android.optimum.baseui.utils.HtmlUtil;

public class FourButtonDialogFragment extends OneButtonDialogFragment {

    public static FourButtonDialogFragment newInstance(Bundle dialog_params) {
        FourButtonDialogFragment fragment = new FourButtonDialogFragment();
        fragment.setArguments(dialog_params);
        return fragment;
    }

    private String _title = null;
    private String _message = null;
    private String _positiveButton;
    private String _negativeButton;
    private String _neutralButton;
    private boolean _isCancelable;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Must run first, because the title, message, labels and cancelable flag below are read
        // from the fields it fills.
        parseArguments(arguments);

        Logger.debug("Dialog", "Show dialog [%s]: %s", toString(), _message);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(HtmlUtil.fromHtml(_title));
        builder.setMessage(_message);
        // Set on the fragment rather than the builder; it defaults to true when CANCELABLE is
        // absent.
        setCancelable(_isCancelable);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.baseui_alert_dialog_custom_4_buttons, null);
        builder.setView(dialogView);

        Button button = (Button) dialogView.findViewById(R.id.buttonPositive);
        button.setText(_positiveButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonClicked(_positiveButton);
                // Dialog.BUTTON_POSITIVE is -1. The neutral and negative buttons send 1 and 0
                // rather than the DialogInterface constants, so receivers must compare against 1
                // and 0.
                sendResult(Dialog.BUTTON_POSITIVE);
            }
        });

        button = (Button) dialogView.findViewById(R.id.buttonNeutral);
        button.setText(_neutralButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonClicked(_neutralButton);
                sendResult(1);
            }
        });


        button = (Button) dialogView.findViewById(R.id.buttonNegative);
        button.setText(_negativeButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonClicked(_negativeButton);
                sendResult(0);
            }
        });

        // This label always comes from baseui_btn_cancel; no argument key changes it.
        final String cancelText = getString(R.string.baseui_btn_cancel);
        button = (Button) dialogView.findViewById(R.id.buttonCancel);
        button.setText(cancelText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonClicked(cancelText);
                // Dismisses without calling sendResult, so neither the fragment nor the activity
                // receives a result.
                dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    protected void parseArguments(Bundle arguments) {
        if (arguments.containsKey(DialogParam.TITLE_RESID)) {
            // Resource ids win over plain strings; when neither key is present, the title and
            // message stay null.
            _title = getString(arguments.getInt(DialogParam.TITLE_RESID));
        } else if (arguments.containsKey(DialogParam.TITLE)) {
            _title = arguments.getString(DialogParam.TITLE);
        }

        if (arguments.containsKey(DialogParam.MESSAGE_RESID)) {
            _message = getString(arguments.getInt(DialogParam.MESSAGE_RESID));
        } else if (arguments.containsKey(DialogParam.MESSAGE)) {
            _message = arguments.getString(DialogParam.MESSAGE);
        }

        // Missing keys fall back to baseui_btn_ok for positive, baseui_btn_no for negative and
        // baseui_btn_yes for neutral.
        _positiveButton = getString(arguments.getInt(DialogParam.BUTTON_POSITIVE_RESID, R.string.baseui_btn_ok));
        _negativeButton = getString(arguments.getInt(DialogParam.BUTTON_NEGATIVE_RESID, R.string.baseui_btn_no));
        _neutralButton = getString(arguments.getInt(DialogParam.BUTTON_NEUTRAL_RESID, R.string.baseui_btn_yes));
        _isCancelable = arguments.getBoolean(DialogParam.CANCELABLE, true);
    }


    @Override
    protected void sendResult(int result) {
        // Reports the result first and then closes, so each result button both notifies and
        // dismisses.
        setResult(result);
        dismiss();
    }

    @Override
    protected void setResult(int result) {
        Fragment parentFragment = getTargetFragment();
        BaseDialogFragment.DialogFragmentCallback activityCallback = null;
        // Checked independently of the target fragment, so when both exist, both receive the same
        // result.
        if (getActivity() != null && getActivity() instanceof BaseDialogFragment.DialogFragmentCallback) {
            activityCallback = (BaseDialogFragment.DialogFragmentCallback)getActivity();
        }
        if (parentFragment == null && activityCallback == null) {
            return;
        }

        Intent inc = new Intent();
        // The configuring arguments go back unchanged under "KEY_BUNDLE", so receivers can read
        // the same keys they passed in.
        inc.putExtra("KEY_BUNDLE", getArguments());
        if (parentFragment != null) {
            parentFragment.onActivityResult(getTargetRequestCode(), result, inc);
        }
        if (activityCallback != null) {
            // The activity receives the activity request code, while the fragment above receives
            // its target request code.
            activityCallback.onResult(getTargetActivityRequestCode(), result, inc);
        }
    }

    @Override
    public String getMessage() {
        return _message;
    }
}
