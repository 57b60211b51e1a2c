/*
 * Date picker dialog, with an optional time step, that returns the chosen moment to its target
 * fragment. Arguments, merged with any saved state, set the title, start date, limits, allowed
 * weekdays and button options. The calendar and the time picker both write into one shared date
 * field, and the OK button's enabled state follows it. With time enabled, the first OK switches
 * from the calendar to the time picker and a second OK sends the result; in quick mode without
 * time there is no OK, and picking a day returns at once.
 */
package ru.pelraro.android.optimum.baseui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.utils.HtmlUtil;
import ru.pelraro.android.optimum.baseui.view.calendar.CalendarView;
import ru.pelraro.android.optimum.common.token.DatePeriod;

public class CalendarDialogFragment extends BaseDialogFragment {
  CalendarView _calendar;
  ScrollView _calendarScroll;
  TimePicker _timePicker;

  protected Date _minDate;
  protected Date _maxDate;
  protected ArrayList<Integer> _allowedDaysOfWeek;

  boolean _isCalendarView;
  private String _title = null;
  private Date _date = null;

  private boolean _withTime;
  private boolean _showClear;
  private String _clearTitle;
  private boolean _isQuickMode;

  /**
   * Keeps the day of date and replaces its time with hours and minutes, zeroing seconds and
   * milliseconds; e.g. 10:37:12 with 14 and 5 becomes 14:05:00.000 on the same day. A null date
   * leaves the selection empty, so changing the time before a day is chosen keeps it empty.
   */
  private void setDateTime(Date date, int hours, int minutes) {
    if (date != null) {
      Calendar c = Calendar.getInstance();
      c.setTime(date);
      c.set(Calendar.HOUR_OF_DAY, hours);
      c.set(Calendar.MINUTE, minutes);
      c.set(Calendar.SECOND, 0);
      c.set(Calendar.MILLISECOND, 0);

      _date = c.getTime();
    } else {
      _date = null;
    }
  }

  public static CalendarDialogFragment newInstance(Bundle args) {
    CalendarDialogFragment f = new CalendarDialogFragment();
    f.setArguments(args);

    return f;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Bundle args = getArguments();
    if (savedInstanceState != null) {
      // Saved state is merged into the arguments, so keys written on save override the original
      // arguments during parsing.
      args.putAll(savedInstanceState);
    }

    parseArguments(args);

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(HtmlUtil.fromHtml(_title));

    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.
        LAYOUT_INFLATER_SERVICE);
    View layout = inflater.inflate(R.layout.baseui_dialog_calendar, null);

    _timePicker = (TimePicker) layout.findViewById(R.id.timePicker);
    _calendar = (CalendarView) layout.findViewById(R.id.calendar);
    _calendarScroll = (ScrollView) layout.findViewById(R.id.calendar_scroll);
    if (_withTime) {
      initTimePicker();
    } else {
      _timePicker.setVisibility(View.GONE);
    }

    initCalendar();
    showCalendarMode();

    builder.setView(layout);

    // The listener is null here and set on the button in onShow instead, because a builder
    // listener would dismiss the dialog on every click and prevent the switch to time mode.
    if (_withTime || !_isQuickMode) {
      builder.setPositiveButton(R.string.baseui_btn_ok, null);
    }
    builder.setNegativeButton(R.string.baseui_btn_cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        sendResult(Activity.RESULT_CANCELED);
      }
    });
    if (_showClear) {
      String title = (_clearTitle == null)
          ? getString(R.string.baseui_btn_reset)
          : _clearTitle;
      builder.setNeutralButton(title, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Clearing empties the date, so the result carries -1 as the date value.
          _date = null;
          sendResult(Activity.RESULT_OK);
        }
      });
    }

    final AlertDialog alertDialog = builder.create();

    alertDialog.setOnShowListener(new OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {

        if (_withTime || !_isQuickMode) {
          Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
          positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // With time enabled, the first OK only switches view; the OK pressed while the time
              // picker shows returns the result.
              if (_withTime && _isCalendarView) {
                showTimeMode();
              } else {
                sendResult(Activity.RESULT_OK);
                dismiss();
              }
            }
          });
        }

        // Disables OK at once if parsing left no valid date.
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
    // Keeps the picker's child fields from taking focus.
    _timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

    Calendar calendar = Calendar.getInstance();
    if (_date != null) {
      calendar.setTime(_date);
    }

    _timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
    _timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    _timePicker.setOnTimeChangedListener(new OnTimeChangedListener() {
      @Override
      public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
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
      _calendar.setSelectedDate(DatePeriod.create(_date));
    }
    _calendar.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
      @Override
      public void onDateSelected(DatePeriod date) {
        selectDate(date);
      }
      @Override
      public boolean canChangeMonthOrYear() {
        return true;
      }
      @Override
      public void onYearOrMonthChanged(Date newDate) {
      }
    });
    _calendar.invalidateView();
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // Only reports the cancel, since the cancel itself already closes the dialog.
    setResult(Activity.RESULT_CANCELED);
  }

  protected void parseArguments(Bundle args) {
    if (args.containsKey("title_resid")) {
      _title = getString(args.getInt("title_resid"));
    } else if (args.containsKey("title")) {
      _title = args.getString("title");
    }

    // The date defaults to now unless a stored value replaces it.
    _date = new Date();
    if (args.containsKey("date_value")) {
      _date.setTime(args.getLong("date_value"));
    }

    _withTime = args.getBoolean("date_with_time", false);
    _showClear = args.getBoolean("show_clear_button", false);
    _clearTitle = args.getString("clear_button_title", null);
    _isQuickMode = args.getBoolean("is_quick_mode", false);

    if (args.containsKey("date_min_value")) {
      _minDate = new Date(args.getLong("date_min_value"));
    }
    if (args.containsKey("date_max_value")) {
      _maxDate = new Date(args.getLong("date_max_value"));
    }

    // A start date outside the limits moves to the limit it crossed; e.g. a date before the
    // minimum becomes the minimum.
    if (_minDate != null && _minDate.after(_date)) {
      _date = _minDate;
    } else if (_maxDate != null && _maxDate.before(_date)) {
      _date = _maxDate;
    }

    if (args.containsKey("allowed_days_of_week")) {
      _allowedDaysOfWeek = args.getIntegerArrayList("allowed_days_of_week");
    }
    if (_allowedDaysOfWeek != null) {
      int dayOfTheWeek = getDayOfTheWeek(_date);
      // A start date on a weekday outside the allowed list leaves no selection, which keeps OK
      // disabled until a day is picked; the values are Calendar.DAY_OF_WEEK numbers, where Sunday
      // is 1.
      if (!_allowedDaysOfWeek.contains(dayOfTheWeek)) {
        _date = null;
      }
    }
  }

  protected void setResult(int result) {
    // Without a target fragment nothing is reported.
    if (getTargetFragment() == null) {
      return;
    }

    Intent intent = new Intent();
    Bundle args = getArguments();

    if (result == Activity.RESULT_OK) {
      // -1 marks a cleared date; the value is written into the fragment's own argument bundle,
      // which is then returned under KEY_BUNDLE.
      args.putLong("date_value", _date == null ? -1 : _date.getTime());
    }

    intent.putExtra("KEY_BUNDLE", args);
    getTargetFragment().onActivityResult(getTargetRequestCode(), result, intent);
  }

  protected void sendResult(int resultCode) {
    setResult(resultCode);
    dismiss();
  }

  protected void selectDate(DatePeriod date) {
    if (_withTime) {
      int hour = _timePicker.getCurrentHour();
      int min = _timePicker.getCurrentMinute();
      setDateTime(date.getStart(), hour, min);
    } else {
      // Without time, the selection is midnight of the chosen day.
      setDateTime(date.getStart(), 0, 0);

      if (_isQuickMode) {
        sendResult(Activity.RESULT_OK);
      }
    }
    updateButtons();
  }

  private void updateButtons() {
    Dialog dlg = getDialog();
    if (dlg == null || !dlg.isShowing()) {
      return;
    }

    if (dlg instanceof AlertDialog) {
      AlertDialog d = (AlertDialog) dlg;
      d.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(_date != null);
    }
  }

  private int getDayOfTheWeek(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    return calendar.get(Calendar.DAY_OF_WEEK);
  }
}
