package ru.pelraro.android.optimum.core.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import ru.pelraro.android.optimum.core.R;

/**
 * DialogFragment that shows message with three buttons.
 * Button captions are taken from string resource ids in the arguments.
 * The target fragment receives RESULT_OK for the positive button,
 * RESULT_CANCELED for the negative button or cancel, and RESULT_FIRST_USER for the neutral button.
 */
public class ThreeButtonDialogFragment extends OneButtonDialogFragment {

	private String _positiveButton;
	private String _negativeButton;
	private String _neutralButton;
	
	public static ThreeButtonDialogFragment newInstance(Bundle args) {
		ThreeButtonDialogFragment dialog = new ThreeButtonDialogFragment();
		dialog.setArguments(args);
		
		return dialog;
	}
	
	@Override
	protected void parseArguments(Bundle args) {
		super.parseArguments(args);
				
		// Each caption argument is a string resource id. The defaults are OK, No and Cancel.
		_positiveButton = getString(args.getInt("button_positive_resid", R.string.btn_ok));
		_negativeButton = getString(args.getInt("button_negative_resid", R.string.btn_no));
		_neutralButton = getString(args.getInt("button_neutral_resid", R.string.btn_cancel));
	}
	
	@Override
	protected void createButtons(AlertDialog.Builder builder) {
		builder.setPositiveButton(_positiveButton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				sendResult(Activity.RESULT_OK);
			}
		});
		
		builder.setNegativeButton(_negativeButton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				sendResult(Activity.RESULT_CANCELED);
			}
		});
		
		// The neutral button reports RESULT_FIRST_USER, so the target can tell it apart from the
		// negative button and from cancel.
		builder.setNeutralButton(_neutralButton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				sendResult(Activity.RESULT_FIRST_USER);
			}
		} );
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Only reports the result. The framework is already cancelling the dialog, so no dismiss
		// is needed.
		setResult(Activity.RESULT_CANCELED);
	}
}
