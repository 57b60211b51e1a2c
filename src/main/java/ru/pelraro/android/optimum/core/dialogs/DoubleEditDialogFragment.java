/*
 * Number-entry dialog built on the string editor: it keeps the value as a Double, shows it as
 * text, parses edits back, and returns it to the target fragment in the arguments Bundle. Zero is
 * treated as "no value" both on display and on restore.
 */
package ru.pelraro.android.optimum.core.dialogs;

import ru.pelraro.android.optimum.baseui.dialog.StringEditDialogFragment;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.InputType;
import android.widget.EditText;

import ru.pelraro.android.optimum.core.dialogs.DialogsFragment.DialogParam;

/**
 * Диалог ввода дробного числа
 */
public class DoubleEditDialogFragment extends StringEditDialogFragment {

	public static DoubleEditDialogFragment newInstance(Bundle header) {
		DoubleEditDialogFragment dia = new DoubleEditDialogFragment();
		Bundle args = header;
		dia.setArguments(args);
		return dia;
	}

    public static final String SAVED_DOUBLE_VALUE = "SAVED_DOUBLE_VALUE";

	private Double _value;
	
	@Override
	protected void parseArguments(Bundle args) {
		super.parseArguments(args);

		// SAVED_DOUBLE_VALUE takes precedence over DialogParam.DOUBLE_VALUE. A saved 0 turns back
		// into null, so an entered 0 returns as an empty field.
		if (args.containsKey(SAVED_DOUBLE_VALUE)) {
            _value = args.getDouble(SAVED_DOUBLE_VALUE);
            if (_value == 0){
                _value = null;
            }
        } else if (args.containsKey(DialogParam.DOUBLE_VALUE)) {
			_value = args.getDouble(DialogParam.DOUBLE_VALUE);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
        // A Bundle double cannot be null, so null is stored as 0.
        outState.putDouble(SAVED_DOUBLE_VALUE, (_value == null) ? 0 : _value);
        super.onSaveInstanceState(outState);
	}
	
	@Override
	protected EditText createEditText() {
		EditText text = super.createEditText();
		// show digital keyboard
		text.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		return text;
	}

	@Override
	protected String getValue() {
		// Both 0 and null show an empty field, while 2.5 shows "2.5".
		if (_value == null || _value == 0){
            return "";
        }
        return  String.valueOf(_value);
	}

	@Override
	protected void setValue(String string) {
        try {
            // Unparsable text such as "" or "1,5" leaves the value null.
            _value = Double.parseDouble(string);
        }
        catch (NumberFormatException e){
            _value = null;
        }
	}

	@Override
	protected void sendResult(int code) {
        Fragment target = getTargetFragment();
        if (target == null){
            return;
        }

		Intent i = new Intent();
        Bundle value = getArguments();
        // The initial value is removed first, so a cleared or invalid entry does not echo the
        // caller's original number back.
        value.remove(DialogParam.DOUBLE_VALUE);
	    if (_value != null){
			value.putDouble(DialogParam.DOUBLE_VALUE, _value);
		}
		i.putExtra("KEY_BUNDLE", value);
        target.onActivityResult(getTargetRequestCode(), code, i);
	}
	
}
