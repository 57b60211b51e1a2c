/*
 * Shows a 24-hour time picker that starts from a millisecond value in the arguments, or from the
 * current time when none is given. onCreateDialog parses the arguments first, so _value exists
 * before createTimePicker reads hour and minute from it. The chosen time is written back into the
 * arguments bundle, and that bundle goes to the target fragment.
 */
package ru.pelraro.android.optimum.core.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Диалог ввода времени.
 */

public class TimePickerDialogFragment extends DialogFragment implements
        TimePickerDialog.OnTimeSetListener {
	
	private String _title;
	private Calendar _value;
	
	public static TimePickerDialogFragment newInstance(Bundle args) {
		TimePickerDialogFragment dialog = new TimePickerDialogFragment();
		dialog.setArguments(args);
		
		return dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		parseArguments(getArguments());
		TimePickerDialog tpd = createTimePicker();
		tpd.setTitle(_title);
		
		return tpd;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		sendResult(Activity.RESULT_CANCELED);
	}
	
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Only hour and minute change; the date, seconds and milliseconds remain those of
		// date_value or of the current time.
		_value.set(Calendar.HOUR_OF_DAY, hourOfDay);
		_value.set(Calendar.MINUTE, minute);
		// BUTTON_POSITIVE is -1, the same value as Activity.RESULT_OK.
		sendResult(DialogInterface.BUTTON_POSITIVE);
	}
	
	protected TimePickerDialog createTimePicker() {
		int hour = _value.get(Calendar.HOUR_OF_DAY);
		int minute = _value.get(Calendar.MINUTE);		
		return new TimePickerDialog(getActivity(), this, hour, minute, true);
	}
	
	protected void parseArguments(Bundle args) {
		if (args.containsKey("title_resid")) {
			_title = getString(args.getInt("title_resid"));
		} else if (args.containsKey("title")) {
			_title = args.getString("title");
		}
		
		// -1 marks a missing value; the Calendar then keeps the current time.
		long tmp = args.getLong("date_value", -1);
		_value = Calendar.getInstance();
		if (tmp != -1) {
			_value.setTimeInMillis(tmp);
		}
	}
	
	protected void sendResult(int resultCode) {
		if (getTargetFragment() == null)
			return;
		
		Intent i = new Intent();
		Bundle args = getArguments();
		// The fragment's own arguments bundle is modified, so it holds the reported time
		// afterwards. On cancel, _value still holds the parsed time, so the starting value is sent
		// back.
		args.remove("date_value");
		if (_value != null)
			args.putLong("date_value", _value.getTime().getTime());
		i.putExtra("KEY_BUNDLE", args);		
		getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);		
	}
}
