/*
 * A dialog that edits a DatePeriodFilter through a calendar in range mode. newInstance puts the
 * filter in a field and builds the arguments through FilterFragment.detailArguments. When the
 * field is empty, onCreateView recovers the filter through FilterFragment.findFilter. onCreateView
 * inflates the layout and wires the buttons, and onActivityCreated configures the calendar
 * afterwards using the _calendar field set earlier. OK stores the calendar's range, the "not set"
 * row stores null, and Cancel leaves the value as it is; each then reports to the target fragment
 * and dismisses.
 */
package ru.pelraro.android.optimum.baseui.filters.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Date;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.filters.simple.DatePeriodFilter;
import ru.pelraro.android.optimum.baseui.view.calendar.CalendarView;
import ru.pelraro.android.optimum.common.token.DatePeriod;

public class FilterDatePeriodPickerFragment extends DialogFragment {

	private DatePeriodFilter _filter;
	private LayoutInflater _inflater;
	private CheckedTextView _notSetText;
	CalendarView _calendar;

	/**
	 * The filter is passed in a field; the arguments keep its name, by which a recreated fragment
	 * finds the filter its panel holds then.
	 */
	public static FilterDatePeriodPickerFragment newInstance(DatePeriodFilter filter) {
		FilterDatePeriodPickerFragment dateDialog = new FilterDatePeriodPickerFragment();
		dateDialog.setArguments(FilterFragment.detailArguments(filter));
		dateDialog.init(filter);
		return dateDialog;
	}

	private void init(DatePeriodFilter filter) {
		_filter = filter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The field is empty when the fragment was recreated rather than built by newInstance, so
		// the filter is looked up by the name kept in the arguments.
		if (_filter == null)
			init((DatePeriodFilter) FilterFragment.findFilter(this));
		_inflater = inflater;

		Dialog dialog = getDialog();
		if (dialog != null) {
			// Removes the dialog title bar. When the fragment is shown embedded and not as a
			// dialog, getDialog() is null and this step is skipped.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}

		View view = _inflater.inflate(R.layout.baseui_filter_datepicker_period_fragment, container, false);

		TextView title = (TextView) view.findViewById(R.id.filter_title);
		_notSetText = (CheckedTextView) view.findViewById(R.id.filter_undefined);
		_calendar = (CalendarView) view.findViewById(R.id.calendar);
		Button cancelBtn = (Button) view.findViewById(R.id.filter_btn_cancel);
		Button okBtn = (Button) view.findViewById(R.id.filter_btn_ok);

		// The "not set" row is offered only for nullable filters. It starts checked when there is
		// no period or when either end is missing.
		if (_filter.isNullable()) {
			DatePeriod datePeriod = _filter.getValue();
			_notSetText.setChecked(datePeriod == null || datePeriod.getStart() == null || datePeriod.getEnd() == null);
			_notSetText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Choosing "not set" clears the value and closes at once, without waiting for
					// OK.
					_filter.setValue(null);
					sendResult(Activity.RESULT_OK);
					if (getDialog() != null) {
						dismiss();
					}
				}
			});

		} else {
			_notSetText.setVisibility(View.GONE);
		}
		title.setText(_filter.name());

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancel does not touch the filter but still notifies the target, with
				// RESULT_CANCELED.
				sendResult(Activity.RESULT_CANCELED);
				if (getDialog() != null) {
					dismiss();
				}

			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stores the calendar's current selection as the whole period, including null if
				// nothing is selected.
				_filter.setValue(_calendar.getSelected());
				sendResult(Activity.RESULT_OK);
				if (getDialog() != null) {
					dismiss();
				}

			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Range mode is switched on before the current period is loaded into the calendar.
		_calendar.setRangeMode(true);
		_calendar.setSelectedDate(_filter.getValue());
		_calendar.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {

			@Override
			public void onDateSelected(DatePeriod date) {
				// Any pick in the calendar unchecks "not set", so the row does not contradict the
				// selection.
				_notSetText.setChecked(false);
			}

			@Override
			public boolean canChangeMonthOrYear() {
				return true;
			}

			@Override
			public void onYearOrMonthChanged(Date date) {}

		});

	}

	/**
	 * Without a target fragment, nothing is sent and the fragment is not removed here; the
	 * callers' dismiss() still closes the dialog. The Intent is empty, and the new value reaches
	 * the target through the filter object this fragment writes.
	 */
	private void sendResult(int action) {
		if (getTargetFragment() != null) {

			getTargetFragment().onActivityResult(getTargetRequestCode(), action, new Intent());
			getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
		}
	}

}
