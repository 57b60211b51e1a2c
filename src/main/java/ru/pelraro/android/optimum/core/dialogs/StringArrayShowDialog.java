/*
 * Shows an array of strings one at a time in an AlertDialog, with Next and Prev buttons to step
 * through them and an OK button that reports back to the target fragment. onCreateDialog first
 * reads the arguments into fields and resets the index to 0. A show listener then attaches the
 * paging handlers and renders the first string. The paging handlers and the show listener all end
 * in updateMessageAndButtons, so the visible message and the enabled state of Next and Prev always
 * follow the current index.
 */
package ru.pelraro.android.optimum.core.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import ru.pelraro.android.optimum.core.R;

public class StringArrayShowDialog extends DialogFragment {
	private String _title;
	private String _array[];
	private int _icon;
	/**
	 * Position in _array of the string on screen; parseArguments sets it to 0 before the dialog is
	 * built.
	 */
	private int _index = -1;
	private boolean _isCancelable;
	
	public static StringArrayShowDialog newInstance(Bundle args) {
		StringArrayShowDialog dialog = new StringArrayShowDialog();
		dialog.setArguments(args);
		
		return dialog;
	}
	
	@SuppressLint("InflateParams")
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		parseArguments(getArguments());
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(_title);
		// An empty message is set at build time because AlertDialog only creates its message view
		// when a message is present, and updateMessageAndButtons needs that view to exist when it
		// sets each string later.
		builder.setMessage("");
		
		if (_icon > 0) {
			builder.setIcon(_icon);
		}
		
		setCancelable(_isCancelable);

		// Next and Prev get no builder listener here. Builder-installed handlers close the dialog
		// after a click, so the real paging handlers are attached to the Button views in the show
		// listener and the dialog stays open while paging.
		builder.setNeutralButton(R.string.btn_next, null);
		builder.setNegativeButton(R.string.btn_prev, null);
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendResult(DialogInterface.BUTTON_POSITIVE);
			}
		});
		
		final AlertDialog alertDialog = builder.create();
		
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// getButton returns the Button views only after the dialog is shown, which is why
				// the wiring happens in onShow.
				Button neutralButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
				neutralButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (hasNextMessage()) {
							_index++;
						}
						updateMessageAndButtons(alertDialog);
					}
				});
				
				Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
				negativeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (hasPrevMessage()) {
							_index--;
						}
						updateMessageAndButtons(alertDialog);
					}
				});
				
				updateMessageAndButtons(alertDialog);
			}
		});
		
		return alertDialog;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		setResult(DialogInterface.BUTTON_POSITIVE);
	}
	
	private void parseArguments(Bundle args) {
		if (args.containsKey("title_resid")) {
			_title = getString(args.getInt("title_resid"));
		} else if (args.containsKey("title")){
			_title = args.getString("title");
		}
		
		if (args.containsKey("string_array")) {
			_array = args.getStringArray("string_array");
		}
		
		// A missing icon gives -1, which fails the _icon > 0 check, so no icon is set.
		_icon = args.getInt("icon_resid", -1);
		_isCancelable = args.getBoolean("cancelable", true);
		_index = 0;
	}
	
	private void sendResult(int resultCode) {
		setResult(resultCode);
		
		dismiss();
	}
	
	/**
	 * Does nothing without a target fragment. Otherwise it passes the dialog's own arguments under
	 * KEY_BUNDLE so the target can tell which dialog answered.
	 */
	private void setResult(int resultCode) {
		if (getTargetFragment() == null)
			return;
		
		Intent i = new Intent();
		i.putExtra("KEY_BUNDLE", getArguments());		
		getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
	}
	
	private void updateMessageAndButtons(AlertDialog dialog) {
		dialog.setMessage(_array[_index]);
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(hasNextMessage());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(hasPrevMessage());
	}
	
	/**
	 * With three strings, index 2 gives 2 < 2 false, so Next is disabled on the last string.
	 */
	private boolean hasNextMessage() {
		return _index < _array.length - 1;
	}
	
	private boolean hasPrevMessage() {
		return _index > 0;
	}
}
