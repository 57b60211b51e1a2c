/*
 * Shows and edits a from–to date range. getValue formats both ends joined by " - ". action sends
 * both ends as epoch milliseconds, plus optional min and max bounds, to the period calendar
 * dialog. The bounds must be set through the setters before action is called.
 */
package ru.pelraro.android.optimum.core.propertyitem;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import java.util.Date;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;

public class DatePeriodPropertyItem extends PropertyItem {

    private Date _dateFrom;
    private Date _dateTo;
    private Date _minDate;
    private Date _maxDate;

    public DatePeriodPropertyItem(int id, String name, Date dateFrom, Date dateTo) {
        super(id, name);

        _dateFrom = dateFrom;
        _dateTo = dateTo;
    }

    public void setMinDate(Date date) {
        _minDate = date;
    }

    public void setMaxDate(Date date) {
        _maxDate = date;
    }

    @Override
    public String getValue() {
        return ToString.date(_dateFrom) + " - " + ToString.date(_dateTo);
    }

    @Override
    public void action(Fragment fragment) {
        if (!isEditable()) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("title", name());
        // _dateFrom and _dateTo must be non-null when action runs, since getTime is called on both
        // unconditionally.
        params.putLong("date_from_value", _dateFrom.getTime());
        params.putLong("date_to_value", _dateTo.getTime());

        // An unset bound adds no key, so the dialog receives only the limits that were given.
        if (_minDate != null) {
            params.putLong("date_min_value", _minDate.getTime());
        }
        if (_maxDate != null) {
            params.putLong("date_max_value", _maxDate.getTime());

        }
        DialogsFragment.calendarPeriodDialog(fragment, id(), params);
    }

    @Override
    public Type getType() {
        return PropertyItem.Type.DatePeriod;
    }

}
