/*
 * Shows a message dialog with a single button and reports exactly one result to whoever listens:
 * the target fragment, an activity implementing DialogFragmentCallback, or both. Arguments are
 * parsed in onCreateDialog, so title, message, button text, icon, cancelability and HTML mode
 * apply to each newly built dialog. Pressing the button and cancelling both go through setResult,
 * where an atomic flag lets only the first call deliver. createCustomView, createButtons and
 * onButtonClicked are protected hooks that subclasses can override to add a view, change the
 * buttons or react to a click.
 */
package ru.pelraro.android.optimum.baseui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.concurrent.atomic.AtomicBoolean;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.log.Logger;
import ru.pelraro.android.optimum.baseui.utils.HtmlUtil;

public class OneButtonDialogFragment extends BaseDialogFragment
{
    private String _title = null;
    private String _message = null;
    private int _buttonResId = R.string.baseui_btn_ok;
    private int _icon;
    private boolean _isCancelable;
    private boolean _isMessageAsHtml = false;
    /**
     * Set by the first setResult call and reset whenever a dialog is built. Repeated clicks, or a
     * click followed by a cancel, therefore deliver once.
     */
    private final AtomicBoolean isResultCaptured = new AtomicBoolean(false);

    public static OneButtonDialogFragment newInstance(Bundle args)
    {
        OneButtonDialogFragment f = new OneButtonDialogFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Reset here so that a dialog rebuilt after recreation can deliver its own result.
        isResultCaptured.set(false);
        parseArguments(getArguments());

        Logger.debug("Dialog", "Show dialog [%s]: %s", toString(), _message);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(HtmlUtil.fromHtml(_title));
        // In HTML mode a placeholder text is shown until onShow, where the message TextView can be
        // looked up.
        if (_isMessageAsHtml) {
            builder.setMessage(getString(R.string.baseui_load_data));
        } else {
            builder.setMessage(_message);
        }
        // The missing-key default of -1, or 0, means no icon.
        if (_icon > 0) builder.setIcon(_icon);

        View customView = createCustomView(getLayoutInflater());
        if(customView != null) {
            builder.setView(customView);
        }

        setCancelable(_isCancelable);

        createButtons(builder);

        AlertDialog alertDialog = builder.create();

        // The link movement method is set so that links in the converted HTML respond to taps.
        if (_isMessageAsHtml) {
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    TextView textView = alertDialog.findViewById(android.R.id.message);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    alertDialog.setMessage(HtmlUtil.toHtml(_message, getContext(),textView, false));
                }
            });
        }
        return alertDialog;
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Cancelling reports RESULT_OK, the same code as the button.
        setResult(Activity.RESULT_OK);
    }

    protected View createCustomView(LayoutInflater inflater) {
        return null;
    }

    protected void createButtons(AlertDialog.Builder builder)
    {
        builder.setPositiveButton(_buttonResId, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                onButtonClicked(getString(_buttonResId));
                sendResult(Activity.RESULT_OK);
            }
        });
    }

    protected void parseArguments(Bundle args)
    {
        if (args.containsKey("title_resid"))
        {
            _title = getString(args.getInt("title_resid"));
        }
        else if (args.containsKey("title"))
        {
            _title = args.getString("title");
        }
        if (args.containsKey("message_resid"))
        {
            _message = getString(args.getInt("message_resid"));
        }
        else if (args.containsKey("message"))
        {
            _message = args.getString("message");
        }
        if (args.containsKey("button_positive_resid"))
        {
            _buttonResId = args.getInt("button_positive_resid");
        }
        _icon = args.getInt("icon_resid", -1);
        // The dialog is cancelable unless the arguments say otherwise.
        _isCancelable = args.getBoolean("cancelable", true);
        _isMessageAsHtml = args.getBoolean("message_as_html",false );
    }

    protected void sendResult(int resultCode)
    {
        setResult(resultCode);
        dismiss();
    }

    protected void setResult(int resultCode)
    {
        // The flag is set before any target is checked, so even a result with no receiver counts
        // as the one delivery.
        if (isResultCaptured.getAndSet(true)) {
            Logger.debug("Dialog", "Dialog [%s] double-click result code %d ignored", toString(), resultCode);
            return;
        }

        Fragment targetFragment = getTargetFragment();
        DialogFragmentCallback callbackActivity = null;

        // The activity is used as a receiver only when it implements DialogFragmentCallback. It
        // gets getTargetActivityRequestCode rather than the fragment request code.
        if ((getActivity() != null) && (getActivity() instanceof DialogFragmentCallback)) {
            callbackActivity = (DialogFragmentCallback) getActivity();
        }

        if ((targetFragment == null) && (callbackActivity == null)){
            Logger.debug("Dialog", "Dialog [%s] has it's target dead, ignore result code %d", toString(), resultCode);
            return;
        }

        Intent intent = new Intent();
        // The unmodified arguments bundle is passed back, so receivers see the same keys the
        // caller supplied.
        intent.putExtra("KEY_BUNDLE", getArguments());

        if (targetFragment != null) {
            targetFragment.onActivityResult(getTargetRequestCode(), resultCode, intent);
        }

        if (callbackActivity != null) {
            callbackActivity.onResult(getTargetActivityRequestCode(), resultCode, intent);
        }
    }

    public String getMessage(){
        return _message;
    }

    protected void onButtonClicked(String clickedButtonName) {
        Logger.debug("Dialog", "Dialog [%s] button pressed: %s", toString(), clickedButtonName);
    }
}
