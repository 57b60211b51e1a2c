/*
 * Shows a dialog for choosing a month and year for a MonthFilter. A working Calendar is set from
 * the filter's date, and the year picker and the month list each change only that Calendar. OK
 * writes its date back to the filter and reports RESULT_OK to the target fragment, while Cancel
 * reports RESULT_CANCELED and leaves the filter unchanged. The filter is passed directly by
 * newInstance, or found by name after the system recreates the fragment.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.adapter.FilteredListAdapter;
import ru.pelraro.android.optimum.baseui.filters.simple.MonthFilter;
import ru.pelraro.android.optimum.baseui.token.EnumerableValue;
import ru.pelraro.android.optimum.baseui.view.ClickNumberPickerView;
import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.common.util.ToString;

/**
 * Фрагмент для фильтра, работающего с месяцем и годом.
 */
public class FilterMonthFragment extends DialogFragment implements
		View.OnClickListener {

	/**
	 * Edited in place by both pickers; it holds the chosen date until OK copies it into the
	 * filter.
	 */
	private Calendar _calendar;
	private MonthFilter _filter;
	private ListView _monthList;
	private ClickNumberPickerView _yearPicker;
	/**
	 * Built once by getMonths; each entry's id is the Calendar MONTH number, which maps list
	 * positions to months and back.
	 */
	private List<IValue> _months;
	private ArrayAdapter<IValue> _monthAdapter;

	public static FilterMonthFragment newInstance(MonthFilter filter) {
		FilterMonthFragment fragment = new FilterMonthFragment();
		fragment.setArguments(FilterFragment.detailArguments(filter));
		fragment.init(filter);
		return fragment;
	}

	/**
	 * Has to run before the views are built, because updateYearPicker and updateMonthList read the
	 * calendar.
	 */
	private void init(MonthFilter filter) {
		_filter = filter;

		_calendar = Calendar.getInstance();
		_calendar.setTime(_filter.getValue());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (_filter == null)
			init((MonthFilter) FilterFragment.findFilter(this));
		Dialog d = getDialog();
		if (d != null)
			d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		View v = inflater.inflate(
                ru.pelraro.android.optimum.baseui.R.layout.baseui_filter_month_fragment, container,
				false);

		TextView title = (TextView) v.findViewById(R.id.filter_title);
		title.setText(_filter.name());

		_yearPicker = (ClickNumberPickerView) v.findViewById(R.id.year_picker);
		_yearPicker.setMinValue(2000);
		_yearPicker.setMaxValue(2100);
		_yearPicker.setStep(1);
		_yearPicker
				.setClickNumberPickerListener(new ClickNumberPickerView.ClickNumberPickerListener() {
					@Override
					public void onValueChange(int year) {
						_calendar.set(Calendar.YEAR, year);
					}
				});

		updateYearPicker();

		_monthList = (ListView) v.findViewById(R.id.month_list);
		_monthAdapter = new FilteredListAdapter(v.getContext(),
				getMonths(), FilteredListAdapter.ListChoiceMode.SINGLE, false,
				null);
		_monthList.setAdapter(_monthAdapter);
		_monthList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		_monthList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int i, long l) {
						// Changes the month without overflowing: the day is set to 1 first, then
						// clamped to the new month's length, e.g. 31 March with February chosen in
						// 2023 gives 28 February instead of rolling into March.
						int monthId = getMonths().get(i).id();
						int day = _calendar.get(Calendar.DAY_OF_MONTH);
						_calendar.set(Calendar.DAY_OF_MONTH, 1);
						_calendar.set(Calendar.MONTH, monthId);
						_calendar.set(Calendar.DAY_OF_MONTH, Math.min(day,
								_calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
					}
				});

		updateMonthList();

		Button btn = (Button) v.findViewById(R.id.filter_btn_cancel);
		btn.setOnClickListener(this);

		btn = (Button) v.findViewById(R.id.filter_btn_ok);
		btn.setOnClickListener(this);

		return v;
	}

	@Override
	public void onClick(View v) {
		// After storing the date, OK goes on to the cancel check, which does not match, so it also
		// refreshes both pickers from the calendar; Cancel returns early.
		if (v.getId() == R.id.filter_btn_ok) {
			_filter.setValue(_calendar.getTime());
			sendResult(Activity.RESULT_OK);
			if (getDialog() != null)
				dismiss();
		}

		if (v.getId() == R.id.filter_btn_cancel) {
			sendResult(Activity.RESULT_CANCELED);
			if (getDialog() != null)
				dismiss();

			return;
		}

		updateMonthList();
		updateYearPicker();
	}

	/**
	 * Checks the row at the position that CollectionUtil.indexOf gives for the calendar's month
	 * number.
	 */
	private void updateMonthList() {
		int month = _calendar.get(Calendar.MONTH);
		int index = CollectionUtil.indexOf(getMonths(), month);
		_monthList.setItemChecked(index, true);
	}

	private void updateYearPicker() {
		_yearPicker.setPickerValue(_calendar.get(Calendar.YEAR));
	}

	private void sendResult(int resultCode) {
		if (getTargetFragment() == null) {
			return;
		}
		getTargetFragment().onActivityResult(getTargetRequestCode(),
				resultCode, new Intent());

		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		ft.remove(this);
		ft.commit();
	}

	/**
	 * The day is set to the minimum before the loop so that setting each month cannot roll over,
	 * e.g. a list built on the 31st would otherwise turn February into a March date. Each month is
	 * named by ToString.month from a date in the current year.
	 */
	private List<IValue> getMonths() {
		if (_months == null) {
			_months = new ArrayList<IValue>();

			Calendar calendar = Calendar.getInstance();
			calendar.set(calendar.get(Calendar.YEAR),
					calendar.getMinimum(Calendar.MONTH),
					calendar.getMinimum(Calendar.DAY_OF_MONTH));
			for (int i = calendar.getMinimum(Calendar.MONTH); i <= calendar
					.getMaximum(Calendar.MONTH); i++) {
				calendar.set(Calendar.MONTH, i);
				_months.add(new EnumerableValue(i, ToString.month(calendar
						.getTime())));
			}
		}

		return _months;
	}

	@Override
	public String toString() {
		return "MonthFilter";
	}
}
