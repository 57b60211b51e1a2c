/*
 * Integer variant of the string edit dialog: it limits input to digits, keeps the entered number
 * in _value through the parent's getValue and setValue hooks, and returns it to the target
 * fragment as number_value in the caller's arguments bundle. Saved state stores 0 for no value, so
 * after recreation a 0 and an empty field are the same.
 */
package ru.pelraro.android.optimum.core.dialogs;

import ru.pelraro.android.optimum.baseui.dialog.StringEditDialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

public class NumberEditDialogFragment extends StringEditDialogFragment {
    public static final String SAVED_NUMBER_VALUE = "SAVED_NUMBER_VALUE";

    public NumberEditDialogFragment() {
    }

    public static NumberEditDialogFragment newInstance(Bundle arguments) {
        final NumberEditDialogFragment dialog =
                new NumberEditDialogFragment();
        dialog.setArguments(arguments);
        return dialog;
    }

    /**
     * Null means the field is empty or does not hold a valid number.
     */
    private Integer _value;

    @Override
    protected void parseArguments(Bundle arguments) {
        super.parseArguments(arguments);

        if (arguments.containsKey(SAVED_NUMBER_VALUE)) { //here we get saved values
            _value = arguments.getInt(SAVED_NUMBER_VALUE);
            // 0 is the saved marker for no value, so it is turned back into null.
            if (_value == 0) {
                _value = null;
            }
        } else {
            if (arguments.containsKey("number_value")) {
                _value = arguments.getInt("number_value");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(SAVED_NUMBER_VALUE, _value == null ? 0 : _value);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected EditText createEditText() {
        final EditText value = super.createEditText();
        value.setInputType(InputType.TYPE_CLASS_NUMBER);
        value.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(9)
        });
        return value;
    }

    @Override
    protected String getValue() {
        // Both null and 0 show as an empty field.
        return (_value == null || _value == 0)
                 ? ""
                 : String.valueOf(_value);
    }

    @Override
    protected void setValue(String value) {
        try {
            // An empty or non-numeric string leaves _value null.
            _value = Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            _value = null;
        }
    }

    protected void sendResult(int resultCode) {
        if (getTargetFragment() == null) return;

        final Intent intent = new Intent();
        //here we return bundle which was passed to
        //dialog through arguments
        final Bundle arguments = getArguments();
        // Removed first so that an empty field returns no number_value at all, rather than the
        // caller's original value.
        arguments.remove("number_value");
        if (_value != null) {
            arguments.putInt("number_value", _value);
        }
        intent.putExtra("KEY_BUNDLE", arguments);

        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode,
                intent);
    }
}
