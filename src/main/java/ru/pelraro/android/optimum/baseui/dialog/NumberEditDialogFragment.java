/*
 * Specializes the string edit dialog for whole numbers by limiting input to digits and at most 9
 * characters, and by holding the value as a nullable Integer. The value is parsed from the text
 * through setValue and shown back through getValue. sendResult returns the value as number_value
 * in the arguments bundle passed to the target fragment. Zero and null both stand for an empty
 * field, both when saving state and when displaying.
 */
package ru.pelraro.android.optimum.baseui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

/**
 * Dialog with EditText view to type a number.
 */
public class NumberEditDialogFragment extends StringEditDialogFragment
{
    public static final String SAVED_NUMBER_VALUE = "SAVED_NUMBER_VALUE";

    private Integer _value;

    /**
     * Creates new instance of dialog.
     *
     * @param args Dialog arguments.
     * @return Dialog instance.
     */
    public static NumberEditDialogFragment newInstance(Bundle args)
    {
        NumberEditDialogFragment fragment = new NumberEditDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /* (non-Javadoc)
     * @see ru.pelraro.android.optimum.baseui.dialog.StringEditDialogFragment#parseArguments(android.os.Bundle)
     */
    @Override
    protected void parseArguments(Bundle args)
    {
        super.parseArguments(args);

        // A saved value wins over the caller's number_value. A saved 0 is read back as null
        // because onSaveInstanceState writes 0 for an empty value.
        if (args.containsKey(SAVED_NUMBER_VALUE))
        {
            _value = args.getInt(SAVED_NUMBER_VALUE);
            if(_value == 0)
                _value = null;
        }
        else if (args.containsKey("number_value"))
        {
            _value = args.getInt("number_value");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putInt(SAVED_NUMBER_VALUE, (_value == null ? 0 : _value));

        super.onSaveInstanceState(outState);
    }

    /* (non-Javadoc)
     * @see ru.pelraro.android.optimum.baseui.dialog.StringEditDialogFragment#createEditText()
     */
    @Override
    protected EditText createEditText()
    {
        EditText editText = super.createEditText();
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Nine digits top out at 999,999,999, below Integer.MAX_VALUE (2,147,483,647), so any
        // digit-only input parses without overflow.
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(9)});
        return editText;
    }

    /* (non-Javadoc)
     * @see ru.pelraro.android.optimum.baseui.dialog.StringEditDialogFragment#getValue()
     */
    @Override
    protected String getValue()
    {
        return (_value == null || _value == 0) ? "" : String.valueOf(_value);
    }

    /* (non-Javadoc)
     * @see ru.pelraro.android.optimum.baseui.dialog.StringEditDialogFragment#setValue(java.lang.String)
     */
    @Override
    protected void setValue(String value)
    {
        // Text that does not parse, such as an empty field, leaves the value null.
        try {
            _value = Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            _value = null;
        }
    }

    @Override
    protected void sendResult(int resultCode)
    {
        Fragment target = getTargetFragment();
        if (target == null)
        {
            return;
        }

        Intent intent = new Intent();
        Bundle args = getArguments();
        // The old number is removed first, so an empty field produces a result with no
        // number_value key at all.
        args.remove("number_value");
        if (_value != null)
        {
            args.putInt("number_value", _value);
        }
        intent.putExtra("KEY_BUNDLE", args);
        target.onActivityResult(getTargetRequestCode(), resultCode, intent);
    }
}
