/*
 * Turns the calendar dialog into a range picker by keeping a DatePeriod beside the base class's
 * single date. It parses the range after the base arguments and restores it from saved state on
 * recreation. It marks the range in the calendar after the base setup, and returns its start and
 * end instead of a single date_value.
 */
package ru.pelraro.android.optimum.core.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Date;

import ru.pelraro.android.optimum.common.token.DatePeriod;

public class CalendarPeriodDialogFragment extends CalendarDialogFragment {

	private static final String SAVED_DATE_TO = "SAVED_DATE_TO";
	private static final String SAVED_DATE_FROM = "SAVED_DATE_FROM";
	private DatePeriod _datePeriod;

	/**
	 * Создаем новый экземпляр диалога
	 */
    public static CalendarPeriodDialogFragment newInstance(Bundle args) {
    	CalendarPeriodDialogFragment calendarDialogFragment = new CalendarPeriodDialogFragment();
        calendarDialogFragment.setArguments(args);
        return calendarDialogFragment;
    }
    
    @Override
    protected void initCalendar() {
    	// Range mode is set before the base setup so the limits and selection apply in range mode;
    	// the stored range then replaces the single-day selection.
    	_calendar.setRangeMode(true);
    	super.initCalendar();
    	if(_datePeriod!=null) {
    		_calendar.setSelectedDate(_datePeriod);
    	}
    	_calendar.invalidateView();
    }
    
    @Override
    protected void parseArguments(Bundle args) {
    	super.parseArguments(args);
    	Date from = new Date();
    	// Saved keys reach args through the base merge of saved state, so they win over the
    	// caller's values. Each end defaults to the current moment.
    	if(args.containsKey(SAVED_DATE_FROM)) {
    		from.setTime(args.getLong(SAVED_DATE_FROM));
    	}
    	else {
    		if (args.containsKey("date_from_value")) {
    			from.setTime(args.getLong("date_from_value"));
    		}
    	}

    	Date to = new Date();
    	if(args.containsKey(SAVED_DATE_TO)) {
    		to.setTime(args.getLong(SAVED_DATE_TO));
    	}
    	else {
    		if (args.containsKey("date_to_value")) {
    			to.setTime(args.getLong("date_to_value"));
    		}
    	}
    	_datePeriod = DatePeriod.create(from, to);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	// This needs _datePeriod, which exists only after parseArguments has run in
    	// onCreateDialog.
    	outState.putLong(SAVED_DATE_FROM, _datePeriod.getStart().getTime());
    	outState.putLong(SAVED_DATE_TO, _datePeriod.getEnd().getTime());
    	super.onSaveInstanceState(outState);
    }

    @Override
    protected void setResult(int resultCode) {
    	if (getTargetFragment() == null) {
            return;
        }
    	
    	Intent intent = new Intent();
    	
    	Bundle result = getArguments();
    	// On success, the range's start and end are added to the returned arguments instead of
    	// date_value.
    	if(resultCode==Activity.RESULT_OK){
    		result.putLong("date_from_value", _datePeriod.getStart().getTime());
    		result.putLong("date_to_value", _datePeriod.getEnd().getTime());
    	}
    	intent.putExtra("KEY_BUNDLE", result);

    	getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode,
    			intent);    
	}

    @Override
    protected void selectDate(DatePeriod date) {
    	// Stores the range, then lets the base version update buttons and return the result in
    	// quick mode.
    	_datePeriod = DatePeriod.create(date.getStart(), date.getEnd());
    	// The base version derives _date from the range start, which keeps OK's enabled state tied
    	// to the range.
    	super.selectDate(date);
    }
}
