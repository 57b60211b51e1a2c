/*
 * A single date or date-time item. setLimitlessDate registers a sentinel day: when the held date
 * falls on it, getValue shows a title instead of the date. In that case action opens the calendar
 * with no preset value and a clear button carrying the same title. setWithTime switches between
 * date and date-time formatting and is also passed to the dialog. Min, max and allowed weekdays
 * are optional limits, sent only when set.
 */
package ru.pelraro.android.optimum.core.propertyitem;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;

public class DatePropertyItem extends PropertyItem {

    private Date _date;
    private Date _minDate;
    private Date _maxDate;
    /**
     * Both stay null until setLimitlessDate is called; the title is the text shown for the
     * sentinel day.
     */
    private Date _limitlessDate = null;
    private String _limitlessTitle = null;
    private boolean _isWithTime = false;
    private ArrayList<Integer> _allowedDaysOfWeek;

    public DatePropertyItem(int id, String name, Date date) {
        super(id, name);

        _date = date;
    }

    /**
     * Returns 0 when there is no date, the same value parseResult treats as "no date".
     */
    public long timeMillis() {
        return _date != null ? _date.getTime() : 0;
    }

    @Override
    public String getValue() {
        // _limitlessDate is already cut to the day by setLimitlessDate, and _date is cut here, so
        // any time on the sentinel day matches. For example, 15:30 on that day still shows the
        // title.
        if (_limitlessDate != null && _date != null && DateUtils.dateOnly(_date).equals(_limitlessDate))
            return _limitlessTitle;

        if (_isWithTime)
            return ToString.dateTimeShort(_date);

        return ToString.date(_date);
    }

    public void setMinDate(Date date) {
        _minDate = date;
    }

    public void setMaxDate(Date date) {
        _maxDate = date;
    }

    @Override
    public void action(Fragment fragment) {
        if (!isEditable())
            return;

        Bundle params = new Bundle();
        params.putString("title", name());
        // "date_value" is left out for a null date or the sentinel day, so the calendar then opens
        // without a preset.
        if (_date != null && (_limitlessDate == null || !DateUtils.dateOnly(_date).equals(_limitlessDate)))
            params.putLong("date_value", _date.getTime());

        if (_minDate != null)
            params.putLong("date_min_value", _minDate.getTime());

        if (_maxDate != null)
            params.putLong("date_max_value", _maxDate.getTime());

        if (_allowedDaysOfWeek != null) {
            params.putIntegerArrayList("allowed_days_of_week",
                    _allowedDaysOfWeek);
        }

        // The clear button reuses the sentinel title, the same text getValue shows for that day.
        if (_limitlessDate != null) {
            params.putBoolean("show_clear_button", true);
            params.putString("clear_button_title", _limitlessTitle);
        }
        // Unlike the optional keys, this flag is always sent.
        params.putBoolean("date_with_time", _isWithTime);

        DialogsFragment.calendarDialog(fragment, id(), params);
    }

    @Override
    public Type getType() {
        return Type.Date;
    }

    /***
     * Sets the allowed days of week.
     *
     * @param allowedDaysOfWeek
     *            list of days of week
     */
    public void setAllowedDaysOfWeek(ArrayList<Integer> allowedDaysOfWeek) {
        _allowedDaysOfWeek = allowedDaysOfWeek;
    }

    public void setLimitlessDate(Date limitlessDate, String title) {
        // The title falls back to "" so getValue never returns null for the sentinel day.
        _limitlessDate = DateUtils.dateOnly(limitlessDate);
        _limitlessTitle = title == null ? "" : title;
    }

    public void setWithTime(boolean withTime) {
        _isWithTime = withTime;
    }
}
