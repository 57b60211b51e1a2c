/*
 * A numeric version of the string-edit dialog that holds its value as a nullable Double. setValue
 * parses the edited text, and getValue formats the value for display. parseArguments reads
 * SAVED_DOUBLE_VALUE before DOUBLE_VALUE. sendResult returns the arguments Bundle with
 * DOUBLE_VALUE refreshed to the target fragment.
 */
package ru.pelraro.android.optimum.baseui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.baseui.dialog.DialogsFragment.DialogParam;

public class DoubleEditDialogFragment extends StringEditDialogFragment {

    public static DoubleEditDialogFragment newInstance(Bundle dialog_params) {
        DoubleEditDialogFragment doubleEditDialogFragment = new DoubleEditDialogFragment();
        doubleEditDialogFragment.setArguments(dialog_params);
        return doubleEditDialogFragment;
    }
    public static final String SAVED_DOUBLE_VALUE = "SAVED_DOUBLE_VALUE";
    private Double _value;

    @Override
    protected void parseArguments(Bundle arguments) {
        super.parseArguments(arguments);
        // A saved 0 stands for "no value", so a genuine 0.0 that is present when state is saved
        // comes back as null.
        if (arguments.containsKey(SAVED_DOUBLE_VALUE)) {
            _value = arguments.getDouble(SAVED_DOUBLE_VALUE);
            // 0 is stored for "no value"
            if (_value == 0) {
                _value = null;
            }
        } else if (arguments.containsKey(DialogParam.DOUBLE_VALUE)) {
            _value = arguments.getDouble(DialogParam.DOUBLE_VALUE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null value is written as 0, the same sentinel that parseArguments maps back to null.
        outState.putDouble(SAVED_DOUBLE_VALUE, _value == null ? 0 : _value);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected EditText createEditText() {
        EditText editText = super.createEditText();
        editText.setInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        return editText;
    }

    @Override
    protected String getValue() {
        // Null and 0 both show an empty field: 0.0 gives "", and 2.5 gives "2.5".
        if (_value == null || _value == 0) {
            return "";
        }
        return String.valueOf(_value);
    }

    @Override
    protected void setValue(String value) {
        try {
            _value = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            // Empty or unparsable text, such as "" or "abc", clears the value, so the result
            // carries no DOUBLE_VALUE.
            _value = null;
        }
    }

    @Override
    protected void sendResult(int resultCode) {
        Fragment parentFragment = getTargetFragment();
        // Without a target fragment, for example when the dialog was shown from an activity, the
        // result is dropped.
        if (parentFragment == null) {
            return;
        }

        Intent inc = new Intent();
        Bundle bundle = getArguments();
        // The arguments Bundle is changed in place. Removing the old key first means a cleared
        // field reports no value instead of echoing the initial one.
        bundle.remove(DialogParam.DOUBLE_VALUE);

        if (_value != null) {
            bundle.putDouble(DialogParam.DOUBLE_VALUE, _value);
        }

        inc.putExtra("KEY_BUNDLE", bundle);
        parentFragment.onActivityResult(getTargetRequestCode(), resultCode, inc);
    }
}
