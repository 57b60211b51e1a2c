/*
 * Dialog for choosing a month and year for a MonthFilter. The month and year arrows edit a
 * separate Calendar set from the filter's date and redraw both titles after each step. OK writes
 * that date into the filter, Cancel leaves the filter unchanged, and both report to the target
 * fragment before closing. Creation must go through newInstance, since only it links the filter
 * and builds the calendar.
 */
package ru.pelraro.android.optimum.supervisor.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Calendar;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.supervisor.filter.common.MonthFilter;

/**
 * Фрагмент реализующий выбор даты (время не учитывается)
 * 
 */
public class FilterMonthFragment extends DialogFragment implements
		View.OnClickListener {

	private MonthFilter _filter;

	private TextView _textYearTitle;
	private TextView _textMonthTitle;
	private Calendar _calendar;

	public static FilterMonthFragment newInstance(MonthFilter filter) {

		FilterMonthFragment f = new FilterMonthFragment();
		f.init(filter);
		return f;
	}

	private void init(MonthFilter filter) {

		_filter = filter;

		// The calendar starts at the filter's current date; arrow presses change only the
		// calendar, never the filter, until OK.
		_calendar = Calendar.getInstance();
		_calendar.setTime(_filter.getValue());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The layout is inflated with the dark theme whatever theme the hosting activity uses.
		Context contextThemeWrapper = new ContextThemeWrapper(getActivity(),
				R.style.DarkTheme);
		// clone the inflater using the ContextThemeWrapper
		LayoutInflater localInflater = inflater
				.cloneInContext(contextThemeWrapper);

		Dialog dialog = getDialog();
		if (dialog != null) {
			// Android requires window features before content is set, and the dialog sets its
			// content from the view returned here, so the title is dropped now.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}

		View view = localInflater.inflate(R.layout.filter_month_fragment,
				container, false);

		// title
		TextView title = (TextView) view.findViewById(R.id.filter_title);
		_textMonthTitle = (TextView) view.findViewById(R.id.filter_txt_month);
		_textYearTitle = (TextView) view.findViewById(R.id.filter_txt_year);

		// buttons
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

		title.setText(_filter.name());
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
		switch (v.getId()) {
		case R.id.filter_btn_cancel:
			sendResult(Activity.RESULT_CANCELED);
			// When the fragment is not shown as a dialog, there is nothing to dismiss.
			if (getDialog() != null) {
				dismiss();
			}
			return;

		case R.id.filter_btn_ok:
			
			// setValue on the filter notifies its observers, so the new month applies before the
			// result is sent.
			_filter.setValue(_calendar.getTime());
			sendResult(Activity.RESULT_OK);
			if (getDialog() != null) {
				dismiss();
			}
			return;

		case R.id.filter_btn_prev_year:
			_calendar.add(Calendar.YEAR, -1);
			break;

		case R.id.filter_btn_next_year:
			_calendar.add(Calendar.YEAR, 1);
			break;

		case R.id.filter_btn_prev_month:
			// Calendar.add carries into the year: one month back from January gives December of
			// the previous year.
			_calendar.add(Calendar.MONTH, -1);
			break;

		case R.id.filter_btn_next_month:
			_calendar.add(Calendar.MONTH, 1);
			break;

		default:
			break;
		}
		updateMonthTitle();
		updateYearTitle();
	}

	private void updateMonthTitle() {
		_textMonthTitle.setText(ToString.dateOnlyMonth(_calendar.getTime()));
	}

	private void updateYearTitle() {
		_textYearTitle.setText(Integer.toString(_calendar.get(Calendar.YEAR)));
	}

	private void sendResult(int resultCode) {
		// Without a target fragment nothing is reported and the fragment is not removed here.
		if (getTargetFragment() == null) {
			return;
		}
		
		getTargetFragment().onActivityResult(getTargetRequestCode(),
				resultCode, new Intent());
		getActivity().getSupportFragmentManager().beginTransaction()
				.remove(this).commit();
	}

	@Override
	public String toString() {
		return "MonthFilter";
	}
}
