/*
 * Shows a date picker dialog, optionally followed by a time picker, and reports the chosen date to
 * the target fragment through onActivityResult. onCreateDialog parses the arguments, merged with
 * any saved state, and then builds the views and buttons. Calendar picks flow through selectDate
 * into _date, which also decides whether OK is enabled. With time, the first OK press moves from
 * the calendar to the time picker and the second sends the result. In quick mode without time,
 * picking a day sends the result at once. Subclasses can replace parseArguments, initCalendar,
 * selectDate and setResult.
 */
package ru.pelraro.android.optimum.core.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.baseui.view.calendar.CalendarView;

/**
 * Диалог для работы с календарем
 *
 */
public class CalendarDialogFragment extends BaseDialogFragment {

    /**
     * These views are package-visible so subclasses in this package can reach them.
     */
    CalendarView _calendar;
    TimePicker _timePicker;
    ScrollView _calendarScroll;

    private Date _date = null;
    private boolean _withTime;
    private String _title = null;
    private boolean _showClear;
    private String _clearTitle;
    private boolean _isQuickMode;
    protected Date _maxDate;
    protected Date _minDate;
    protected ArrayList<Integer> _allowedDaysOfWeek; // разрешенные дни недели в нумерации Calendar.DAY_OF_WEEK

    /**
     * True while the calendar rather than the time picker is shown; the OK handler reads it to
     * choose between switching to time and finishing.
     */
    boolean _isCalendarView;

    /**
     * Set current hours and minutes for date.
     *
     * @param hourOfDay 0-23
     * @param minute 0-59
     */
    private void setDateTime(Date datetime, int hourOfDay, int minute) {
        // Keeps the day of datetime, sets the given hour and minute, and zeroes seconds and
        // milliseconds. For example, a date at 14:37:12 with 9 and 5 becomes 09:05:00.000. A null
        // datetime clears the selection.
        if (datetime != null) {
            Calendar date = Calendar.getInstance();
            date.setTime(datetime);

            date.set(Calendar.HOUR_OF_DAY, hourOfDay);
            date.set(Calendar.MINUTE, minute);
            date.set(Calendar.SECOND, 0);
            date.set(Calendar.MILLISECOND, 0);

            this._date = date.getTime();
        }
        else {
            this._date = null;
        }
    }

    /**
     * Создаем новый экземпляр диалога
     */
    public static CalendarDialogFragment newInstance(Bundle args) {
        CalendarDialogFragment calendarDialogFragment = new CalendarDialogFragment();
        calendarDialogFragment.setArguments(args);
        return calendarDialogFragment;
    }

    /**
     * Создание диалога.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // On recreation, saved values are merged over the original arguments, so keys written by
        // onSaveInstanceState win over the caller's.
        if(savedInstanceState != null){
            // Если фрагмент пересоздается
            args.putAll(savedInstanceState);
        }

        parseArguments(args);

        // Создаем соответствующий диалог
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(_title);

        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.baseui_dialog_calendar, null);
        _timePicker = (TimePicker) contentView.findViewById(R.id.timePicker);
        _calendar = (CalendarView) contentView.findViewById(R.id.calendar);
        _calendarScroll = (ScrollView) contentView.findViewById(R.id.calendar_scroll);

        if (_withTime) {
            initTimePicker();
        }
        else {
            _timePicker.setVisibility(View.GONE);
        }

        initCalendar();
        showCalendarMode();

        builder.setView(contentView);

        // In quick mode without time there is no OK button, and picking a day finishes the dialog
        // instead.
        if (_withTime || !_isQuickMode) {
            builder.setPositiveButton(R.string.btn_ok, null);
        }
        builder.setNegativeButton(R.string.btn_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendResult(Activity.RESULT_CANCELED);
                    }
                });

        if (_showClear) {
            // A caller-supplied title wins over the default reset label.
            String buttonTitle = _clearTitle != null ? _clearTitle : getString(R.string.btn_reset);
            builder.setNeutralButton(buttonTitle ,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            _date = null;
                            // BUTTON_POSITIVE has the value -1, the same as Activity.RESULT_OK, so
                            // setResult treats clearing as success and writes -1 because _date is
                            // null.
                            sendResult(DialogInterface.BUTTON_POSITIVE);
                        }
                    });
        }


        final AlertDialog alertDialog = builder.create();
        // кнопка OK назначается после показа, чтобы диалог не закрывался при переходе к выбору времени
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                if (_withTime || !_isQuickMode) {
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (_withTime && _isCalendarView) {
                                        showTimeMode();
                                    } else {
                                        sendResult(DialogInterface.BUTTON_POSITIVE);
                                        dismiss();
                                    }
                                }
                            });
                }
                // This runs once the buttons exist, so OK starts disabled when parsing left no
                // valid date.
                updateButtons();
            }
        });

        return alertDialog;
    }

    private void showCalendarMode() {
        _isCalendarView = true;
        _calendar.setVisibility(View.VISIBLE);
        _calendarScroll.setVisibility(View.VISIBLE);
        _timePicker.setVisibility(View.GONE);
    }

    private void showTimeMode() {
        _isCalendarView = false;
        _calendar.setVisibility(View.GONE);
        _calendarScroll.setVisibility(View.GONE);
        _timePicker.setVisibility(View.VISIBLE);
    }

    private void initTimePicker() {
        _timePicker.setIs24HourView(true);
        // Keeps the picker's inner fields from taking focus.
        _timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        Calendar curTime = Calendar.getInstance();

        // Without a date, the picker starts at the current time.
        if (_date != null) {
            curTime.setTime(_date);
        }

        _timePicker.setCurrentHour(curTime.get(Calendar.HOUR_OF_DAY));
        _timePicker.setCurrentMinute(curTime.get(Calendar.MINUTE));
        _timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                // Changes only the time of the chosen day; when no day is selected, _date stays
                // null.
                setDateTime(_date, hourOfDay, minute);
            }

        });
    }

    protected void initCalendar() {
        if (_minDate != null) {
            _calendar.setMinDate(_minDate);
        }
        if (_maxDate != null) {
            _calendar.setMaxDate(_maxDate);
        }
        if (_allowedDaysOfWeek != null) {
            _calendar.setAllowedDaysOfWeek(_allowedDaysOfWeek);
        }

        if (_date != null) {
            // parseArguments has already set the min, max and day-of-week limits, so they reach
            // the calendar before the selection is set.
            _calendar.setSelectedDate(DatePeriod.create(_date));
        }
        _calendar.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onYearOrMonthChanged(Date newDate) {

            }

            @Override
            public boolean canChangeMonthOrYear() {
                return true;
            }

            @Override
            public void onDateSelected(DatePeriod date) {
                selectDate(date);
            }
        });
        _calendar.invalidateView();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling, for example with back, reports RESULT_CANCELED to the target.
        setResult(Activity.RESULT_CANCELED);
    }

    /**
     * Разбор аргументов, переданных во фрагмент с помощью setArguments()
     */
    protected void parseArguments(Bundle args) {
        if (args.containsKey("title_resid")) {
            // A title resource id takes priority over a plain title string.
            _title = getString(args
                    .getInt("title_resid"));
        }
        else if (args.containsKey("title")) {
            _title = args.getString("title");
        }

        // Defaults to the current moment when no date_value is given.
        _date = new Date();
        if (args.containsKey("date_value")) {
            _date.setTime(args.getLong("date_value"));
        }

        _withTime = args.getBoolean("date_with_time", false);
        _showClear = args.getBoolean("show_clear_button", false);
        _clearTitle = args.getString("clear_button_title", null);
        //без возможности коррекции времени, после выбора даты диалог закрывается
        _isQuickMode = args.getBoolean("is_quick_mode", false);

        if (args.containsKey("date_min_value")) {
            _minDate = new Date(args.getLong("date_min_value"));
        }
        if (args.containsKey("date_max_value")) {
            _maxDate = new Date(args.getLong("date_max_value"));
        }
        // Clamps the start date into the allowed range. For example, with the min set to tomorrow
        // and no date_value, _date becomes the min date.
        if (_minDate != null && _minDate.after(_date)) {
            _date = _minDate;
        } else if (_maxDate != null && _maxDate.before(_date)) {
            _date = _maxDate;
        }

        if (args.containsKey("allowed_days_of_week")) {
            _allowedDaysOfWeek = args.getIntegerArrayList("allowed_days_of_week");
        }
        if (_allowedDaysOfWeek != null) {
            // Days use Calendar numbering, Sunday 1 to Saturday 7. With allowed [2, 3], a Sunday
            // gives 1, so _date becomes null and OK stays disabled until a day is picked.
            int dayofTheWeek = getDayOfTheWeek(_date);
            if (!_allowedDaysOfWeek.contains(dayofTheWeek)) {
                _date = null;
            }
        }
    }


    protected void setResult(int resultCode) {
        // Without a target fragment, the result is dropped.
        if (getTargetFragment() == null) {
            return;
        }

        Intent intent = new Intent();

        // This writes into the fragment's own arguments Bundle, so the returned bundle carries
        // every original argument plus the result.
        Bundle result = getArguments();
        if (resultCode == Activity.RESULT_OK) {
            // A null date is sent as -1.
            result.putLong("date_value", _date == null ? -1 : _date.getTime());
        }
        intent.putExtra("KEY_BUNDLE", result);

        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode,
                intent);
    }

    protected void sendResult(int resultCode) {
        setResult(resultCode);
        dismiss();
    }

    protected void selectDate(DatePeriod date) {
        if(_withTime) {
            // Uses the selected day's start and keeps the time the picker currently shows.
            setDateTime(date.getStart(),
                    _timePicker.getCurrentHour(),
                    _timePicker.getCurrentMinute());
        }
        else {
            // Если во время выбора даты не предполагается указание времени,
            // обнуляем время
            setDateTime(date.getStart(), 0, 0);
            if (_isQuickMode) {
                // BUTTON_POSITIVE equals RESULT_OK, so the result is sent with the chosen date.
                sendResult(DialogInterface.BUTTON_POSITIVE);
            }
        }

        updateButtons();
    }

    private void updateButtons() {
        final Dialog dialog = getDialog();
        if (dialog != null && dialog.isShowing()) {
            if (dialog instanceof AlertDialog) {
                final AlertDialog alertDialog = (AlertDialog) dialog;
                // OK is usable only while a date is selected.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(_date != null);
            }
        }
    }

    /**
     * Expects a non-null date and reads the day in the default time zone.
     */
    private int getDayOfTheWeek(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

        return dayOfWeek;
    }

}
