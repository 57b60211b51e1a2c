package ru.pelraro.android.optimum.core.fragments.filter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.Date;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.simple.DatePeriodFilter;
import ru.pelraro.android.optimum.core.fragments.filter.CalendarFragment.OnDateSelectedListener;

/**
 * Dialog that edits one DatePeriodFilter in place: the calendar selects a period (first tap its
 * start, second its end, one day when tapped once); the chosen period is written straight into
 * the filter object it was given, and the target fragment is only told the result code.
 */
public class FilterDatePeriodPickerFragment extends DialogFragment {

    private DatePeriodFilter _filter;
    private LayoutInflater _inflater;
    CalendarFragment _calendarFragment;
    private CheckedTextView _notSetText;

    public static FilterDatePeriodPickerFragment newInstance(DatePeriodFilter filter) {
        FilterDatePeriodPickerFragment fragment = new FilterDatePeriodPickerFragment();
        fragment.setArguments(FilterFragment.detailArguments(filter));
        fragment.init(filter);
        return fragment;
    }

    /**
     * The filter is held in a field; the arguments keep its name, by which a fragment recreated by
     * the system finds the filter its panel holds then.
     */
    private void init(DatePeriodFilter filter) {
        _filter = filter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (_filter == null)
            init((DatePeriodFilter) FilterFragment.findFilter(this));

        // Inflating through a themed clone makes the layout use DarkTheme, whatever the hosting
        // activity's theme is.
        _inflater = inflater.cloneInContext(new ContextThemeWrapper(
                getActivity(), R.style.DarkTheme));

        final Dialog dialog = getDialog();

        // requestFeature must run before the dialog content is set; getDialog is null when the
        // fragment is embedded rather than shown as a dialog.
        if (dialog != null)
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View root = _inflater.inflate(R.layout.filter_datepicker_fragment, container, false);

        TextView textTitle = (TextView) root.findViewById(R.id.filter_title);
        _notSetText = (CheckedTextView) root.findViewById(R.id.filter_undefined);
        Button btnCancel = (Button) root.findViewById(R.id.filter_btn_cancel);
        Button btnApply =  (Button) root.findViewById(R.id.filter_btn_ok);

        if (_filter.isNullable()) {
            _notSetText.setVisibility(View.VISIBLE);
            // The "not set" entry starts checked only when the filter currently has no date.
            _notSetText.setChecked(_filter.getValue() == null);
            _notSetText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Choosing "not set" clears the date and counts as an accepted result, not a
                    // cancel.
                    _filter.setValue(null);
                    sendResult(Activity.RESULT_OK);
                    if (getDialog() != null)
                        FilterDatePeriodPickerFragment.this.dismiss();
                }

            });

        } else
           _notSetText.setVisibility(View.GONE);

        textTitle.setText(_filter.name());

        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sendResult(Activity.RESULT_CANCELED);
                if (getDialog() != null)
                    FilterDatePeriodPickerFragment.this.dismiss();
            }

        });

        btnApply.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no selection the filter is cleared.
                _filter.setValue(_calendarFragment.getSelected());
                sendResult(Activity.RESULT_OK);
                if (getDialog() != null)
                    FilterDatePeriodPickerFragment.this.dismiss();
            }

        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The calendar is created here, after onCreateView, so the Apply handler relies on this
        // having run before any click.
        DatePeriod period = _filter.getValue();
        _calendarFragment = CalendarFragment.getInstanceDark(period == null ? null : period.getStart());
        _calendarFragment.setMultipleMode(true);

        getChildFragmentManager().beginTransaction()
            .replace(R.id.calendar, _calendarFragment)
            .commit();

        _calendarFragment.setOnDateSelectedListener(new OnDateSelectedListener() {

            @Override
            public void onDateSelected(DatePeriod period) {
                // Picking a date in the calendar unchecks "not set", which is unused when the
                // filter is not nullable.
                _notSetText.setChecked(false);
            }

            @Override
            public boolean onYearOrMonthChanged(Date date) {
                // Returning true lets every month or year change go through.
                return true;
            }

        });
    }

    /**
     * Without a target fragment nothing is reported and the fragment is not removed here; dismiss
     * in the callers still closes a dialog.
     */
    private void sendResult(int resultCode) {
        if (getTargetFragment() == null)
            return;
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, new Intent());
        // Removal goes through the activity's manager, so the target is informed before this
        // fragment leaves.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

}
