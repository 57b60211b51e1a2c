/*
 * Shows a progress dialog with a spinning indicator and a message, and the user cannot dismiss it.
 * The fragment must be closed by the code that showed it.
 */
package ru.pelraro.android.optimum.core.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;

/**
 * DialogFragment that shows a non-cancelable indeterminate waiting dialog with message.
 * The message is taken from the "title_resid" or "title" argument.
 */

public class WaitDialogFragment extends DialogFragment {
    private String  _title;
	
	public static WaitDialogFragment newInstance(Bundle args) {
		WaitDialogFragment dialog = new WaitDialogFragment();
		dialog.setArguments(args);
		
		return dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		parseArguments(getArguments());
		
		ProgressDialog dialog = new ProgressDialog(getActivity()) {
			@Override
			public boolean onSearchRequested() {
				return false;
			}
		};

		dialog.setMessage(_title);
		dialog.setIndeterminate(true);

		// Cancelability is set on the fragment, so the back key does not close the dialog.
		setCancelable(false);
		return dialog;
	}
		
	
	/**
	 * title_resid takes precedence over title; if neither is given, the message stays null.
	 */
	private void parseArguments(Bundle args) {
		if (args.containsKey("title_resid")) {
			_title = getString(args.getInt("title_resid"));
		} else if (args.containsKey("title")){
			_title = args.getString("title"); 
		}
	}
}
