/*
 * Shows a ValueInputDialog for an integer, a double or a string, as named by the INPUT_TYPE
 * argument. The target fragment must implement ValueWatchingFragment, because onCreateDialog casts
 * it and takes the watcher from it. parseArguments fills at most one of the three value fields,
 * and onCreateDialog sets the input type explicitly only when none of them is filled.
 */
package ru.pelraro.android.optimum.core.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;

import ru.pelraro.android.optimum.core.common.ValueInputDialog;

public class ValueInputDialogFragment extends DialogFragment {
	private String _title = null;
	private String _inputType = null;
	private String _stringValue = null;
	private Integer _numberValue = null;
	private Double _doubleValue = null;
	
	public static final String INPUT_TYPE = "input_type";
	
	/**
	 * Implemented by the target fragment to supply the watcher that the input dialog uses.
	 */
	public interface ValueWatchingFragment {
		ValueInputDialog.ValueWatcher getValueWatcher();
	}

	public static ValueInputDialogFragment getInstance(Bundle args) {
		ValueInputDialogFragment dialog = new ValueInputDialogFragment();
		dialog.setArguments(args);
		return dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		parseArguments(getArguments());
		
		ValueWatchingFragment fragment = (ValueWatchingFragment) getTargetFragment();
		ValueInputDialog dialog = new ValueInputDialog(getActivity(), _title,  fragment.getValueWatcher());
		
		if (_numberValue != null)
			dialog.setValue(_numberValue.intValue());
		else if (_doubleValue != null)
			dialog.setValue(_doubleValue.doubleValue());
		else if (_stringValue != null)
			dialog.setValue(_stringValue);
		else {
			// This branch runs only without an initial value, so the input type comes from
			// _inputType alone.
			if (_inputType.equals("number_value"))
				dialog.setInputTypeInteger();
			else if (_inputType.equals("double_value"))
				dialog.setInputTypeDouble();
			else
				dialog.setInputTypeString();
		}
		
		return dialog;
	}
	
	protected void parseArguments(Bundle args) {
		if (args.containsKey("title_resid")) {
			_title = getString(args.getInt("title_resid"));
		} else if (args.containsKey("title")) {
			_title = args.getString("title");
		}
		
		// Without INPUT_TYPE the default is string input, and any unknown type is treated as
		// string. The type names double as the keys of the initial values. For example, input_type
		// "double_value" with double_value 2.5 fills _doubleValue, and the dialog opens with 2.5.
		_inputType = args.getString(INPUT_TYPE, "string_value");
		if (_inputType.equals("number_value")) {
			if (args.containsKey("number_value")) {
				_numberValue = args.getInt("number_value");
			}
		} else if (_inputType.equals("double_value")) {
			if (args.containsKey("double_value")) {
				_doubleValue = args.getDouble("double_value");
			}
		} else { // "string_value"
			if (args.containsKey("string_value")) {
				_stringValue = args.getString("string_value");
			}
		}
	}
	
}
