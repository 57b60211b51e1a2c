/*
 * A date-range property shown in the common row as "from - to". action opens a calendar period
 * dialog, passing both endpoints and any optional bounds as epoch milliseconds, with the item id
 * as the request code.
 */
package ru.pelraro.android.optimum.baseui.property.item;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.Date;

import ru.pelraro.android.optimum.baseui.dialog.DialogsFragment;
import ru.pelraro.android.optimum.common.util.ToString;

public class DatePeriodPropertyItem extends PropertyItem {

	private Date _minDate;
	private Date _maxDate;
	private Date _dateFrom;
	private Date _dateTo;
	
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
		if( !isEditable() ) {
			return;
		}

		Bundle b = new Bundle();
		b.putString("title", name());
		// Both endpoints must be non-null here, because getTime is called on them unconditionally.
		b.putLong("date_from_value", _dateFrom.getTime());
		b.putLong("date_to_value", _dateTo.getTime());
		
		// The bounds go into the bundle only when set; an unset bound leaves its key absent.
		if (_minDate != null) {
			b.putLong("date_min_value", _minDate.getTime());
		}
		if (_maxDate != null) {
			b.putLong("date_max_value", _maxDate.getTime());
		}
		
		DialogsFragment.calendarPeriodDialog(fragment, id(), b);
	}


	@Override
	public boolean hasUniqueView() {
		// False puts this item in the adapter's shared type-1 layout.
		return false;
	}
}
