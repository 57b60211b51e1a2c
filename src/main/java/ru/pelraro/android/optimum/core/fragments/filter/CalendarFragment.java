/*
 * Month calendar fragment built entirely in code. onCreate fixes the shown month (_month, its
 * first day at midnight) and any initial selection from the arguments; onCreateView builds the
 * header, the week day names and a 7-column grid. The GridAdapter derives each cell's date from
 * _month and colours it from the selection fields _start, _end and _waitingForEnd. Taps reach
 * onDayClick, which updates those fields, redraws the grid and tells the listener; the arrow
 * buttons reach changeMonth, which moves _month and redraws. setMultipleMode and
 * setOnDateSelectedListener take effect on the next tap or month change.
 */
package ru.pelraro.android.optimum.core.fragments.filter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.common.util.ToString;

/**
 * Month calendar as a fragment: a title with the previous and next month buttons, the week day
 * names and a grid of the days of the shown month (whole weeks). A tap selects a day; in multiple
 * mode the first tap starts a period and the second ends it. Subclasses give their own cells
 * through {@link #createAdapter(Context)}.
 */
public class CalendarFragment extends Fragment {

    public interface OnDateSelectedListener {
        /**
         * In multiple mode this receives getSelected after each tap: a one-day period after the
         * first tap and the whole period after the second. Otherwise it receives the tapped day.
         */
        void onDateSelected(DatePeriod date);

        /**
         * Called with the first day of the month about to be shown.
         */
        boolean onYearOrMonthChanged(Date date);
    }

    /**
     * Argument keys: the day to select, as epoch milliseconds, and whether to draw text in white
     * for a dark background.
     */
    private static final String KEY_DATE = "key_date";
    private static final String KEY_DARK = "key_dark";
    private static final int DAYS_IN_WEEK = 7;
    /**
     * Six weeks always hold a month: at most 6 leading days plus 31 days is 37, which fits in the
     * 42 cells.
     */
    private static final int WEEKS = 6;

    /**
     * Starts as the current time and is cut to the first day of the month at midnight in onCreate;
     * adding months to day 1 keeps it on day 1.
     */
    private final Calendar _month = Calendar.getInstance();
    private boolean _multipleMode = false;
    private boolean _dark = false;
    /**
     * The selected day, or the start of the period; both fields hold midnight dates, and _end,
     * when set, is never before _start.
     */
    private Date _start;
    private Date _end;
    private boolean _waitingForEnd = false;
    private OnDateSelectedListener _listener;

    private TextView _title;
    private GridAdapter _adapter;

    /**
     * Calendar for dark dialogs, showing the month of the given date (today when null) with that
     * date selected.
     */
    public static CalendarFragment getInstanceDark(Date date) {
        CalendarFragment fragment = new CalendarFragment();
        Bundle args = new Bundle();
        // With no date, no key is stored, so onCreate shows the current month and selects nothing.
        if (date != null)
            args.putLong(KEY_DATE, date.getTime());
        args.putBoolean(KEY_DARK, true);
        fragment.setArguments(args);
        return fragment;
    }

    public void setMultipleMode(boolean multipleMode) {
        _multipleMode = multipleMode;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        _listener = listener;
    }

    /**
     * @return the selected day or period, null when nothing is selected
     */
    public DatePeriod getSelected() {
        if (_start == null)
            return null;
        // A second tap on the start day makes _end equal _start, which is reported as one day.
        if (_end == null || _end.equals(_start))
            return DatePeriod.create(_start);
        return DatePeriod.create(_start, _end);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            _dark = args.getBoolean(KEY_DARK, false);
            if (args.containsKey(KEY_DATE)) {
                // The time is cut off so that the selection compares equal to the midnight dates
                // of the grid cells.
                _start = dayOnly(new Date(args.getLong(KEY_DATE)));
                _month.setTime(_start);
            }
            // These keys move the shown month without touching the selection; the month goes
            // straight to Calendar.set, so it is zero-based, and the day is set to 1.
            if (args.containsKey("argument_year") && args.containsKey("argument_month"))
                _month.set(args.getInt("argument_year"), args.getInt("argument_month"), 1);
        }
        // Runs even without arguments, so _month always holds the first day of a month at
        // midnight, which the shift in getItem relies on.
        setFirstDayOfMonth(_month);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        Button prev = new Button(context);
        prev.setText("<");
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(-1);
            }
        });
        Button next = new Button(context);
        next.setText(">");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(1);
            }
        });
        _title = new TextView(context);
        _title.setGravity(Gravity.CENTER);
        _title.setTypeface(Typeface.DEFAULT_BOLD);
        header.addView(prev, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.addView(_title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        header.addView(next, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Week day names, starting with the locale's first day of week
        String[] names = new DateFormatSymbols().getShortWeekdays();
        LinearLayout weekNames = new LinearLayout(context);
        int firstDay = _month.getFirstDayOfWeek();
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            // getShortWeekdays is indexed by Calendar.SUNDAY (1) to SATURDAY (7). Example: with
            // Monday (2) first, i = 0 gives (1 + 0) % 7 + 1 = 2, Monday, and i = 6 gives (1 + 6) %
            // 7 + 1 = 1, Sunday.
            name.setText(names[(firstDay - 1 + i) % DAYS_IN_WEEK + 1]);
            if (_dark)
                name.setTextColor(Color.WHITE);
            weekNames.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(weekNames, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        GridView grid = new GridView(context);
        grid.setNumColumns(DAYS_IN_WEEK);
        // Subclasses supply their cells here, and clicks also read their dates through this
        // adapter's getItem.
        _adapter = createAdapter(context);
        grid.setAdapter(_adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cells of the neighbouring months give their own dates and can be selected like
                // any other day.
                onDayClick(_adapter.getItem(position));
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        updateTitle();
        return root;
    }

    /**
     * Cells of the grid; the default one shows the day number and marks the selection.
     */
    protected GridAdapter createAdapter(Context context) {
        return new GridAdapter(context);
    }

    private void onDayClick(Date day) {
        if (_multipleMode) {
            // The first tap starts a period, the second one ends it (in either order).
            if (!_waitingForEnd || _start == null) {
                _start = day;
                _end = null;
                _waitingForEnd = true;
            } else {
                if (day.before(_start)) {
                    _end = _start;
                    _start = day;
                } else {
                    _end = day;
                }
                _waitingForEnd = false;
            }
        } else {
            _start = day;
            _end = null;
        }
        _adapter.notifyDataSetChanged();
        if (_listener != null)
            _listener.onDateSelected(_multipleMode ? getSelected() : DatePeriod.create(day));
    }

    private void changeMonth(int delta) {
        Calendar next = (Calendar) _month.clone();
        // Calendar rolls the year over, so going back from January gives December of the year
        // before.
        next.add(Calendar.MONTH, delta);
        if (_listener != null)
            _listener.onYearOrMonthChanged(next.getTime());
        _month.setTime(next.getTime());
        updateTitle();
        if (_adapter != null)
            _adapter.notifyDataSetChanged();
    }

    private void updateTitle() {
        if (_title != null)
            _title.setText(ToString.monthYear(_month.getTime()));
        if (_title != null && _dark)
            _title.setTextColor(Color.WHITE);
    }

    private boolean isSelected(Date day) {
        if (_start == null)
            return false;
        if (_end == null)
            return day.equals(_start);
        // The range is inclusive: with a period from the 4th to the 10th, both ends are
        // highlighted; while only _start is set, just that day is.
        return !day.before(_start) && !day.after(_end);
    }

    private static void setFirstDayOfMonth(Calendar calendar) {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    private static Date dayOnly(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * The days of the shown month in whole weeks, from the week of its first day.
     */
    public class GridAdapter extends BaseAdapter {
        private final Context _context;

        public GridAdapter(Context context) {
            _context = context;
        }

        @Override
        public int getCount() {
            // Always 42 cells, whatever the month's length; isInShownMonth greys the days outside
            // the shown month.
            return DAYS_IN_WEEK * WEEKS;
        }

        @Override
        public Date getItem(int position) {
            Calendar day = (Calendar) _month.clone();
            // Counts the days from the week's first day to the month's first day. Example: weeks
            // starting Monday (2) and a month starting Thursday (5) give (5 - 2 + 7) % 7 = 3, so
            // cell 3 is day 1 and cells 0 to 2 belong to the month before.
            int shift = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + DAYS_IN_WEEK) % DAYS_IN_WEEK;
            day.add(Calendar.DAY_OF_MONTH, position - shift);
            return day.getTime();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        protected boolean isInShownMonth(Date date) {
            Calendar day = Calendar.getInstance();
            day.setTime(date);
            // Only the month field is compared, because the 42 cells span at most three
            // consecutive months, which always have different month numbers.
            return day.get(Calendar.MONTH) == _month.get(Calendar.MONTH);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled cell when it is a TextView; every property is set again below,
            // because the cell may have shown another day.
            TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(_context);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, 12, 0, 12);
            Date date = getItem(position);
            cell.setText(ToString.day(date));
            int textColor = _dark ? Color.WHITE : Color.BLACK;
            cell.setTextColor(isInShownMonth(date) ? textColor : Color.GRAY);
            cell.setBackgroundColor(isSelected(date) ? Color.rgb(0x33, 0x99, 0xFF) : Color.TRANSPARENT);
            return cell;
        }
    }
}
