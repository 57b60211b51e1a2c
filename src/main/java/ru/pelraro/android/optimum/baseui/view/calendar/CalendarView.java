/*
 * Draws one month as a fixed grid of 42 day cells and keeps the selected day or period. init
 * builds the header, the week day names and the cells once. invalidateView then refills every cell
 * from _month, the limits and the selection, and runs after every change made inside the view.
 * Taps on a cell reach onDayClick through the date kept in the cell's tag, and the month buttons
 * go through changeMonth; both report to the optional listener. The limit and mode setters do not
 * redraw, so they should be called before setSelectedDate or followed by invalidateView.
 */
package ru.pelraro.android.optimum.baseui.view.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.token.DatePeriod;

/**
 * Month calendar: a title with buttons for the previous and next month, a row of week day names
 * and a grid of days. A tap selects a day; in range mode the first tap starts a period and the
 * second one ends it. Days before the minimum date, after the maximum date or on a day of week
 * that is not allowed cannot be picked.
 */
public class CalendarView extends LinearLayout {

    public interface OnDateSelectedListener {
        void onDateSelected(DatePeriod date);

        /**
         * @return false keeps the calendar on its current month
         */
        boolean canChangeMonthOrYear();

        void onYearOrMonthChanged(Date date);
    }

    /**
     * Six rows fit any month: a 31-day month that starts in the last column needs one row, plus
     * five more for the other 30 days.
     */
    private static final int WEEKS = 6;
    private static final int DAYS_IN_WEEK = 7;

    /**
     * Always the first of the shown month at midnight, and invalidateView starts its grid from it.
     */
    private final Calendar _month = Calendar.getInstance();
    private Date _minDate;
    private Date _maxDate;
    private List<Integer> _allowedDaysOfWeek;
    private boolean _rangeMode;
    private Date _start;
    private Date _end;
    /**
     * True in range mode between the first tap, which sets the start, and the tap that sets the
     * end.
     */
    private boolean _waitingForEnd;
    private OnDateSelectedListener _listener;

    private TextView _title;
    private final List<TextView> _days = new ArrayList<>();

    public CalendarView(Context context) {
        super(context);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setFirstDayOfMonth(_month);

        LinearLayout header = new LinearLayout(getContext());
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        Button prev = new Button(getContext());
        prev.setText("<");
        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(-1);
            }
        });
        Button next = new Button(getContext());
        next.setText(">");
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(1);
            }
        });
        _title = new TextView(getContext());
        _title.setGravity(Gravity.CENTER);
        _title.setTypeface(Typeface.DEFAULT_BOLD);
        header.addView(prev, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        header.addView(_title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(next, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Week day names, starting with the locale's first day of week
        String[] names = new DateFormatSymbols().getShortWeekdays();
        LinearLayout weekNames = new LinearLayout(getContext());
        int firstDay = _month.getFirstDayOfWeek();
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            TextView name = new TextView(getContext());
            name.setGravity(Gravity.CENTER);
            // getShortWeekdays is indexed by Calendar day numbers 1 to 7, with index 0 unused.
            // With Monday (2) as the first day, i = 0 gives index 2 and i = 6 wraps to 1, Sunday.
            name.setText(names[(firstDay - 1 + i) % DAYS_IN_WEEK + 1]);
            weekNames.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekNames, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int w = 0; w < WEEKS; w++) {
            LinearLayout week = new LinearLayout(getContext());
            for (int d = 0; d < DAYS_IN_WEEK; d++) {
                TextView day = new TextView(getContext());
                day.setGravity(Gravity.CENTER);
                // Padding is in pixels, not density-independent units.
                day.setPadding(0, 12, 0, 12);
                day.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cells outside the month carry a null tag, which onDayClick ignores.
                        onDayClick((Date) v.getTag());
                    }
                });
                _days.add(day);
                week.addView(day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        invalidateView();
    }

    private static void setFirstDayOfMonth(Calendar calendar) {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Grid dates are at midnight, so limits are cut to midnight too. A maximum of the 10th at
     * 15:30 becomes the 10th at 00:00, and the 10th stays selectable.
     */
    private static Date dayOnly(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public void setMinDate(Date minDate) {
        _minDate = minDate == null ? null : dayOnly(minDate);
    }

    public void setMaxDate(Date maxDate) {
        _maxDate = maxDate == null ? null : dayOnly(maxDate);
    }

    /**
     * @param daysOfWeek allowed days as {@link Calendar#DAY_OF_WEEK} values
     */
    public void setAllowedDaysOfWeek(List<Integer> daysOfWeek) {
        // Null allows every day of week, while an empty list allows none.
        _allowedDaysOfWeek = daysOfWeek;
    }

    public void setRangeMode(boolean rangeMode) {
        _rangeMode = rangeMode;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        _listener = listener;
    }

    /**
     * Selects the period and shows the month of its start; an empty period clears the selection.
     */
    public void setSelectedDate(DatePeriod period) {
        if (period == null || period.isEmpty()) {
            _start = null;
            _end = null;
        } else {
            _start = period.getStart();
            // Outside range mode the period collapses to its start day.
            _end = _rangeMode ? period.getEnd() : period.getStart();
            _month.setTime(_start);
            setFirstDayOfMonth(_month);
        }
        // A call made between the two taps of a range cancels the pending second tap.
        _waitingForEnd = false;
        invalidateView();
    }

    /**
     * @return the selected day or period; empty when nothing is selected
     */
    public DatePeriod getSelected() {
        return DatePeriod.create(_start, _end);
    }

    private boolean isAllowed(Date day) {
        // before and after compare full instants, which match day boundaries only because both
        // sides are at midnight.
        if (_minDate != null && day.before(_minDate))
            return false;
        if (_maxDate != null && day.after(_maxDate))
            return false;
        if (_allowedDaysOfWeek != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(day);
            return _allowedDaysOfWeek.contains(calendar.get(Calendar.DAY_OF_WEEK));
        }
        return true;
    }

    private void onDayClick(Date day) {
        if (day == null || !isAllowed(day))
            return;

        // In range mode, tapping the 5th gives 5–5 and waits, and then tapping the 9th gives 5–9.
        // Tapping the 3rd while waiting restarts at 3–3 and waits again.
        if (_rangeMode && _waitingForEnd && _start != null && !day.before(_start)) {
            _end = day;
            _waitingForEnd = false;
        } else {
            _start = day;
            _end = day;
            _waitingForEnd = _rangeMode;
        }
        invalidateView();

        // The listener is told after both taps, so in range mode it first sees a one-day period.
        if (_listener != null)
            _listener.onDateSelected(getSelected());
    }

    private void changeMonth(int delta) {
        // The listener can veto paging; without a listener, paging is always allowed.
        if (_listener != null && !_listener.canChangeMonthOrYear())
            return;

        // Calendar carries across years, so one step back from January shows December of the year
        // before; the day stays the first.
        _month.add(Calendar.MONTH, delta);
        invalidateView();

        if (_listener != null)
            _listener.onYearOrMonthChanged(_month.getTime());
    }

    /**
     * Redraws the title and the days of the shown month.
     */
    public void invalidateView() {
        // "LLLL" is the stand-alone month name used in headings, followed by the year.
        _title.setText(DateFormat.format("LLLL yyyy", _month));

        Calendar day = (Calendar) _month.clone();
        // The number of days to step back so that the grid starts on the first day of week. A
        // month that begins on Wednesday (4), with Monday (2) as first day, gives (4 − 2 + 7) % 7
        // = 2.
        int offset = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + DAYS_IN_WEEK) % DAYS_IN_WEEK;
        day.add(Calendar.DAY_OF_MONTH, -offset);

        for (TextView view : _days) {
            Date date = day.getTime();
            boolean inMonth = day.get(Calendar.MONTH) == _month.get(Calendar.MONTH);
            // Inclusive at both ends, comparing each midnight cell with the stored start and end.
            boolean selected = _start != null && _end != null
                    && !date.before(_start) && !date.after(_end);

            view.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
            // Only days of the shown month keep a date tag; the rest are hidden but still hold
            // their place in the grid.
            view.setTag(inMonth ? date : null);
            // A disabled cell does not run its click listener, so days that cannot be picked never
            // reach onDayClick.
            view.setEnabled(inMonth && isAllowed(date));
            view.setVisibility(inMonth ? VISIBLE : INVISIBLE);
            // Enabled cells are white on the selection colour or black otherwise, and disabled
            // ones light grey.
            view.setTextColor(view.isEnabled() ? (selected ? Color.WHITE : Color.BLACK) : Color.LTGRAY);
            view.setBackgroundColor(selected ? Color.rgb(0x33, 0x7a, 0xb7) : Color.TRANSPARENT);

            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }
}
