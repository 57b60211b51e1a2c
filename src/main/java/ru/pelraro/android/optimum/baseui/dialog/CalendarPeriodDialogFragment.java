/*
 * Range variant of the calendar dialog: the calendar selects a span of days, kept in a period
 * field, and the result carries its start and end instead of a single date. The period is written
 * on state save and preferred over the original arguments when the dialog is rebuilt.
 */
package ru.pelraro.android.optimum.baseui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Date;

import ru.pelraro.android.optimum.common.token.DatePeriod;

public class CalendarPeriodDialogFragment extends CalendarDialogFragment {
  private DatePeriod _datePeriod;

  public static CalendarPeriodDialogFragment newInstance(Bundle args) {
    CalendarPeriodDialogFragment f = new CalendarPeriodDialogFragment();
    f.setArguments(args);

    return f;
  }

  @Override
  protected void initCalendar() {
    // Range mode is set before the base setup so every selection applied to the calendar is
    // treated as a range; the stored period then replaces the single day the base selected.
    _calendar.setRangeMode(true);
    super.initCalendar();

    if (_datePeriod != null) {
      _calendar.setSelectedDate(_datePeriod);
    }
    _calendar.invalidateView();
  }

  @Override
  protected void parseArguments(Bundle args) {
    super.parseArguments(args);
    Date start = new Date();
    // Saved keys come first because onCreateDialog merges saved state into the arguments; with
    // neither key, the bound defaults to now.
    if (args.containsKey("SAVED_DATE_FROM")) {
      start.setTime(args.getLong("SAVED_DATE_FROM"));
    } else if (args.containsKey("date_from_value")) {
      start.setTime(args.getLong("date_from_value"));
    }
    Date end = new Date();
    if (args.containsKey("SAVED_DATE_TO")) {
      end.setTime(args.getLong("SAVED_DATE_TO"));
    } else if (args.containsKey("date_to_value")) {
      end.setTime(args.getLong("date_to_value"));
    }

    _datePeriod = DatePeriod.create(start, end);
  }

  private static final String SAVED_DATE_FROM = "SAVED_DATE_FROM";
  private static final String SAVED_DATE_TO = "SAVED_DATE_TO";

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Written before the base call, which adds the target request code to the same bundle.
    outState.putLong(SAVED_DATE_FROM, _datePeriod.getStart().getTime());
    outState.putLong(SAVED_DATE_TO, _datePeriod.getEnd().getTime());
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void setResult(int result) {
    if (getTargetFragment() == null) {
      return;
    }

    Intent intent = new Intent();
    Bundle args = getArguments();

    // Only the range is written; no single date value is added.
    if (result == Activity.RESULT_OK) {
      args.putLong("date_from_value", _datePeriod.getStart().getTime());
      args.putLong("date_to_value", _datePeriod.getEnd().getTime());
    }

    intent.putExtra("KEY_BUNDLE", args);
    getTargetFragment().onActivityResult(getTargetRequestCode(), result, intent);
  }

  /**
   * Stores the range, then lets the base version update buttons and return the result in quick
   * mode.
   */
  @Override
  protected void selectDate(DatePeriod date) {
    _datePeriod = DatePeriod.create(date.getStart(), date.getEnd());
    super.selectDate(date);
  }
}
