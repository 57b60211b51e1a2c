/*
 * A dialog that edits a single date of a DateFilter through a calendar that stays out of range
 * mode. As in the period picker, newInstance holds the filter in a field and in arguments, and a
 * recreated fragment finds it again through FilterFragment.findFilter in onCreateView. The
 * filter's date is wrapped into a DatePeriod for the calendar in onActivityCreated, and on OK only
 * the start of the selected period is stored back. Each button updates the filter as needed,
 * reports to the target fragment and dismisses.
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
import ru.pelraro.android.optimum.baseui.filters.simple.DateFilter;
import ru.pelraro.android.optimum.baseui.view.calendar.CalendarView;
import ru.pelraro.android.optimum.common.token.DatePeriod;

public class FilterDatePickerFragment extends DialogFragment {

	private DateFilter _filter;
	private LayoutInflater _inflater;
	private CheckedTextView _notSetText;
	CalendarView _calendar;

	/**
	 * The filter is held in a field; the arguments keep its name, by which a recreated fragment
	 * finds the filter its panel holds then.
	 */
	public static FilterDatePickerFragment newInstance(DateFilter filter) {
		FilterDatePickerFragment dateDialog = new FilterDatePickerFragment();
		dateDialog.setArguments(FilterFragment.detailArguments(filter));
		dateDialog.init(filter);
		return dateDialog;
	}

	private void init(DateFilter filter) {
		_filter = filter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// An empty field means the fragment was recreated, so the filter is found by the name kept
		// in the arguments.
		if (_filter == null)
			init((DateFilter) FilterFragment.findFilter(this));
		_inflater = inflater;

		Dialog dialog = getDialog();
		if (dialog != null) {
			// Drops the title bar only when the fragment is shown as a dialog, which is when
			// getDialog() returns a dialog.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}

		View view = _inflater.inflate(R.layout.baseui_filter_datepicker_fragment, container, false);

		_calendar = (CalendarView) view.findViewById(R.id.calendar);
		TextView title = (TextView) view.findViewById(R.id.filter_title);
		_notSetText = (CheckedTextView) view.findViewById(R.id.filter_undefined);
		Button cancelBtn = (Button) view.findViewById(R.id.filter_btn_cancel);
		Button okBtn = (Button) view.findViewById(R.id.filter_btn_ok);

		// The "not set" row appears only for nullable filters and starts checked when the filter
		// has no date.
		if (_filter.isNullable()) {
			_notSetText.setVisibility(View.VISIBLE);

			_notSetText.setChecked(_filter.getValue() == null);

			_notSetText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Clears the date and closes immediately. OK is not needed.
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
				// Leaves the date unchanged and reports RESULT_CANCELED to the target.
				sendResult(Activity.RESULT_CANCELED);
				if (getDialog() != null) {
					dismiss();
				}

			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DatePeriod datePeriod = _calendar.getSelected();
				// The calendar works in periods, so only the start is kept; a selection from the
				// 3rd to the 5th would store the 3rd, and no selection stores null.
				_filter.setValue(datePeriod == null ? null : datePeriod.getStart());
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

		// The single date becomes a period so the calendar can show it as the current selection.
		_calendar.setSelectedDate(DatePeriod.create(_filter.getValue()));
		_calendar.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {

			@Override
			public void onDateSelected(DatePeriod date) {
				// Picking a date unchecks "not set" to keep the two controls consistent.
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
	 * Without a target fragment the result is dropped and removal is left to dismiss(). With a
	 * target, it gets the request code and an empty Intent, because the value already sits in the
	 * filter object.
	 */
	private void sendResult(int action) {
		if (getTargetFragment() == null) {
			return;
		}

		getTargetFragment().onActivityResult(getTargetRequestCode(), action, new Intent());
		getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
	}

}
