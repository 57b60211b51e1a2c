/*
 * Shows a number picker from 1 to 100 inside an alert dialog and reports the chosen number to the
 * target fragment. The value lives in _value. It is read from the arguments, updated by the
 * picker's change listener and saved on rotation under SAVED_NUMBER_VALUE. Both buttons call
 * sendResult, which puts the current value under number_value in the arguments bundle and passes
 * it with RESULT_OK or RESULT_CANCELED under KEY_BUNDLE.
 */
package ru.pelraro.android.optimum.baseui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.utils.HtmlUtil;

/**
 * Dialog for pick a number. Uses Number Picker view to select a value.
 * 
 */
public class NumberPickDialogFragment extends BaseDialogFragment
{
    public static final String SAVED_NUMBER_VALUE = "SAVED_NUMBER_VALUE";

    private int _value;
    private String _title;

    public static NumberPickDialogFragment newInstance(Bundle args)
    {
        NumberPickDialogFragment f = new NumberPickDialogFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        if (savedInstanceState != null)
        {
            // Merging the saved state into the arguments makes SAVED_NUMBER_VALUE present, so
            // parseArguments prefers it over the caller's original number_value.
            args.putAll(savedInstanceState);
        }
        parseArguments(args);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(HtmlUtil.fromHtml(_title));
        NumberPicker picker = createWidget();
        // If neither key was present, _value is still its default 0 at this point.
        picker.setValue(getValue());
        // _value changes only through this listener, so sendResult reports the last value the user
        // scrolled to.
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                setValue(newVal);
            }
        });
        builder.setView(picker);
        builder.setPositiveButton(R.string.baseui_btn_ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                sendResult(Activity.RESULT_OK);
            }
        });
        builder.setNegativeButton(R.string.baseui_btn_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                sendResult(Activity.RESULT_CANCELED);
            }
        });
        AlertDialog alertDialog = builder.create();
        // With cancel and outside taps disabled, results normally come only from the two buttons,
        // and cancel also carries the current value.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
        sendResult(Activity.RESULT_CANCELED);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putInt(SAVED_NUMBER_VALUE, _value);

        super.onSaveInstanceState(outState);
    }

    protected int getValue()
    {
        return _value;
    }

    protected void setValue(int value) {
        _value = value;
    }

    protected NumberPicker createWidget(){
        NumberPicker picker = new NumberPicker(getActivity());
        picker.setWrapSelectorWheel(false);
        // Subclasses can override createWidget to change this fixed range of 1 to 100.
        picker.setMinValue(1);
        picker.setMaxValue(100);
        return picker;
    }

    protected void parseArguments(Bundle args){
        // title
        if (args.containsKey("title_resid"))
        {
            _title = getString(args.getInt("title_resid"));
        }
        else if (args.containsKey("title"))
        {
            _title = args.getString("title");
        }

        // The fallback of 1 applies only if the key maps to a non-integer value.
        if (args.containsKey(SAVED_NUMBER_VALUE))
        {
            _value = args.getInt(SAVED_NUMBER_VALUE, 1);

        }
        else if (args.containsKey("number_value"))
        {
            _value = args.getInt("number_value");
        }
    }

    protected void sendResult(int resultCode)
    {
        Fragment target = getTargetFragment();
        if (target == null)
        {
            return;
        }

        Intent intent = new Intent();
        Bundle args = getArguments();
        // The current value is sent for both result codes.
        args.remove("number_value");
        args.putInt("number_value", _value);
        intent.putExtra("KEY_BUNDLE", args);
        target.onActivityResult(getTargetRequestCode(), resultCode, intent);
    }
}
