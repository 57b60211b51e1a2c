/*
 * Adds a positive and a negative button to the message dialog of OneButtonDialogFragment and
 * reports the choice to the target fragment. parseArguments resolves the button captions before
 * createButtons uses them.
 */
package ru.pelraro.android.optimum.core.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import ru.pelraro.android.optimum.core.R;

public class TwoButtonDialogFragment extends OneButtonDialogFragment {
	
	/**
	 * Protected, so subclasses can read or replace the captions.
	 */
	protected String _positiveButton;
	protected String _negativeButton;
	
	public static TwoButtonDialogFragment newInstance(Bundle args) {
		TwoButtonDialogFragment dialog = new TwoButtonDialogFragment();
		dialog.setArguments(args);
		
		return dialog;
	}
	
	@Override
	protected void parseArguments(Bundle args) {
		super.parseArguments(args);
				
		// The caption resource ids are optional and default to the library's OK and Cancel
		// strings.
		_positiveButton = getString(args.getInt("button_positive_resid", R.string.btn_ok));
		_negativeButton = getString(args.getInt("button_negative_resid", R.string.btn_cancel));
	}
	
	@Override
	protected void createButtons(AlertDialog.Builder builder) {
		builder.setPositiveButton(_positiveButton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// BUTTON_POSITIVE is -1, the same value as Activity.RESULT_OK, so the target sees
				// OK.
				sendResult(DialogInterface.BUTTON_POSITIVE);
			}
		});
		builder.setNegativeButton(_negativeButton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				sendResult(Activity.RESULT_CANCELED);
			}
		});
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// A cancel only reports RESULT_CANCELED (0) and does not call dismiss, because the dialog
		// is already closing.
		setResult(Activity.RESULT_CANCELED);
	}
}
