/*
 * Shows a MonthFilter as a dark-themed dialog for picking a month and a year. Arrow buttons change
 * a private Calendar that starts at the filter's current date. Only OK writes that date back to
 * the filter and reports RESULT_OK to the target fragment. Cancel reports RESULT_CANCELED and
 * keeps the old value. Both buttons then remove and dismiss the dialog.
 */
package ru.pelraro.android.optimum.core.fragments.filter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Calendar;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.simple.MonthFilter;

public class FilterMonthFragment extends DialogFragment implements
		OnClickListener {

	private Calendar _calendar;

	private MonthFilter _filter;
	private TextView _textMonthTitle;
	private TextView _textYearTitle;

	public static FilterMonthFragment newInstance(MonthFilter filter) {
		FilterMonthFragment fragment = new FilterMonthFragment();
		fragment.setArguments(FilterFragment.detailArguments(filter));
		fragment.init(filter);
		return fragment;
	}

	private void init(MonthFilter filter) {
		_filter = filter;
		// A working copy: stepping months and years changes only this Calendar, and the filter
		// sees the new date only when OK is pressed.
		_calendar = Calendar.getInstance();
		_calendar.setTime(_filter.getValue());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Null only after the system recreates the fragment; the filter is then found by the name
		// stored in the arguments.
		if (_filter == null)
			init((MonthFilter) FilterFragment.findFilter(this));
		ContextThemeWrapper contextThemeWrapper = 
				new ContextThemeWrapper(getActivity(), R.style.DarkTheme);
		LayoutInflater _inflater = inflater.cloneInContext(contextThemeWrapper);
		
		Dialog dlg = getDialog();
		if (dlg != null) {
			Window w = dlg.getWindow();
			w.requestFeature(Window.FEATURE_NO_TITLE);
		}

		View view = _inflater.inflate(R.layout.filter_month_fragment,
				container, false);

		TextView filterTitle = (TextView) view.findViewById(R.id.filter_title);

		_textMonthTitle = (TextView) view.findViewById(R.id.filter_txt_month);
		_textYearTitle = (TextView) view.findViewById(R.id.filter_txt_year);
		Button btnCancel = (Button) view.findViewById(R.id.filter_btn_cancel);
		Button btnOk = (Button) view.findViewById(R.id.filter_btn_ok);
		ImageButton btnPrevMonth = (ImageButton) view
				.findViewById(R.id.filter_btn_prev_month);
		ImageButton btnNextMonth = (ImageButton) view
				.findViewById(R.id.filter_btn_next_month);
		ImageButton btnPrevYear = (ImageButton) view
				.findViewById(R.id.filter_btn_prev_year);
		ImageButton btnNextYear = (ImageButton) view
				.findViewById(R.id.filter_btn_next_year);

		filterTitle.setText(_filter.name());

		btnCancel.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		btnPrevMonth.setOnClickListener(this);
		btnNextMonth.setOnClickListener(this);
		btnPrevYear.setOnClickListener(this);
		btnNextYear.setOnClickListener(this);

		updateMonthTitle();
		updateYearTitle();

		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.filter_btn_ok) {
			// The value is written before sendResult, so the target's update on RESULT_OK reads
			// the new month.
			_filter.setValue(_calendar.getTime());
			sendResult(Activity.RESULT_OK);

			if (getDialog() != null) {
				dismiss();
			}
		}

		if (v.getId() == R.id.filter_btn_cancel) {
			sendResult(Activity.RESULT_CANCELED);

			if (getDialog() != null) {
				dismiss();
			}

			// Cancel returns here, so the titles are not refreshed for a dialog that is closing.
			return;
		} else if (v.getId() == R.id.filter_btn_prev_month) {
			// Calendar.add also adjusts the larger fields and clamps the day. For example, 31
			// January minus one month becomes 31 December of the year before, and 31 March minus
			// one month becomes 28 or 29 February.
			_calendar.add(Calendar.MONTH, -1);
		} else if (v.getId() == R.id.filter_btn_next_month) {
			_calendar.add(Calendar.MONTH, +1);
		} else if (v.getId() == R.id.filter_btn_prev_year) {
			_calendar.add(Calendar.YEAR, -1);
		}

		if (v.getId() == R.id.filter_btn_next_year) {
			_calendar.add(Calendar.YEAR, +1);
		}

		updateMonthTitle();
		updateYearTitle();
	}

	/**
	 * Month and year are shown in separate text views and are refreshed together after each arrow
	 * press.
	 */
	private void updateMonthTitle() {
		_textMonthTitle.setText(ToString.month(_calendar.getTime()));
	}

	private void updateYearTitle() {
		_textYearTitle.setText(Integer.toString(_calendar.get(Calendar.YEAR)));
	}

	private void sendResult(int resultCode) {
		if (getTargetFragment() == null)
			return;

		Intent i = new Intent();
		getTargetFragment().onActivityResult(getTargetRequestCode(),
				resultCode, i);

		// The dialog removes itself after telling the target, and this happens only when a target
		// is set.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		fm.beginTransaction().remove(this).commit();
	}

	@Override
	public String toString() {
		return "MonthFilter";
	}
}
