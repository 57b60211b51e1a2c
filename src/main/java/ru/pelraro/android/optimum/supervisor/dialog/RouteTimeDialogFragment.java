/*
 * Time picker dialog for a route's time, working on a Calendar built from the "date_value"
 * argument in milliseconds. A set time, a cancel, or the optional remove-route button each report
 * to the target fragment through sendResult, with RESULT_OK, RESULT_CANCELED or 1. The reply
 * Bundle is the fragment's own arguments, with "date_value" rewritten to the current Calendar
 * value. parseArguments must run before the picker is built, because createTimePicker reads
 * _value.
 */
package ru.pelraro.android.optimum.supervisor.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.widget.TimePicker;

import java.util.Calendar;

import ru.pelraro.android.optimum.R;

public class RouteTimeDialogFragment extends DialogFragment
	implements TimePickerDialog.OnTimeSetListener {

	public static final String CAN_DELETE_ROUTE = "can_delete_route";
    private Calendar _value; 
    private boolean _canDeleteRoute;
    
	public static RouteTimeDialogFragment newInstance(Bundle arguments) {
		RouteTimeDialogFragment fragment = new RouteTimeDialogFragment();
	    fragment.setArguments(arguments);
	    return fragment;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		parseArguments(getArguments());
		
		TimePickerDialog result = createTimePicker();		
		
		result.setTitle(getString(R.string.msg_route_time));		
		createButtons(result);
		
		return result;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		sendResult(Activity.RESULT_CANCELED);		
		super.onCancel(dialog);
	}
	
	
	protected TimePickerDialog createTimePicker() {
		int hour = _value.get(Calendar.HOUR_OF_DAY);
 		int minute = _value.get(Calendar.MINUTE);
		return new TimePickerDialog(getActivity(), this, hour, minute, true);
	}
	
	protected void parseArguments(Bundle arguments) {
		// A missing or non-positive value leaves the Calendar at the current time, so the picker
		// opens at now.
		long ticks = arguments.getLong("date_value", -1);
		_value = Calendar.getInstance();
		if (ticks > 0) {
			_value.setTimeInMillis(ticks);
		} 
		_canDeleteRoute = arguments.getBoolean(CAN_DELETE_ROUTE);
	}
	
	private void createButtons(TimePickerDialog dlg) {
		if (_canDeleteRoute) {
			// The neutral button exists only when CAN_DELETE_ROUTE is true, and it reports with
			// code 1, apart from OK and cancel.
			dlg.setButton(TimePickerDialog.BUTTON_NEUTRAL, getString(R.string.btn_remove_route), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {	            
					sendResult(1);
				}
			});
		}
	}

	protected void sendResult(int resultCode) {
		if (getTargetFragment() == null)
            return;
        
        Intent i = new Intent();
        Bundle b = getArguments();
        
        // Edits the arguments Bundle in place, so the fragment's own arguments then hold the
        // reported time too.
        b.remove("date_value");
        
        if (_value != null) {
        	b.putLong("date_value", _value.getTime().getTime());
        }
        
        i.putExtra("KEY_BUNDLE", b);
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
	}
	
	@Override
	public void onTimeSet(TimePicker view, int hour, int minute) {
		// Keeps the date, seconds and milliseconds. For example, a value of 14:05:30 on a given
		// day, set to 09:30, becomes 09:30:30 on that same day.
		_value.set(Calendar.HOUR_OF_DAY, hour);
        _value.set(Calendar.MINUTE, minute);
        
        sendResult(Activity.RESULT_OK);
	}

}
