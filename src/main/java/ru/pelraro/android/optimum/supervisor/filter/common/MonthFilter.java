/*
 * Filter holding one month as a Date, picked through FilterMonthFragment. Each setValue notifies
 * observers with the new date. The state round-trips through a StringBuilder as the filter
 * position, epoch milliseconds and a closing semicolon.
 */
package ru.pelraro.android.optimum.supervisor.filter.common;

import java.util.Date;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.filters.UiFilter;
import ru.pelraro.android.optimum.logic.filters.Type;
import ru.pelraro.android.optimum.supervisor.fragments.FilterMonthFragment;

public class MonthFilter extends UiFilter {

	private static final String TAG = "NumberPickerFilter";
	
	private Date _date;
	private final Date _default;

	public MonthFilter(String name) {
		this(name, DateUtils.nowDate());
	}
	
	public MonthFilter(String name, Date date) {
		super(name);
		_date = date;
		// The starting date is kept as the value setDefault restores.
		_default = date;
	}

	@Override
	public boolean isDefault() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public String toString() {
		return name() + " : " + ToString.date(_date);
	}

	@Override
	public Date getValue() {
		return _date;
	}

	@Override
	public void setValue(Object value) {
		_date = (Date) value;
		setChanged();
		notifyObservers(_date);
	}

	@Override
	public boolean setDefault() {
		if (isDefault()) {
			return false;
		}
		
		setValue(_default);
		return true;
	}

	@Override
	public boolean loadState(StringBuilder s) {
		// Resetting first means an absent, empty or unparsable token leaves the constructor's date
		// in place.
		setDefault();
		
		boolean loaded = false;

		int pos = s.indexOf(";");
		if (pos >= 0) {
			String value = s.substring(0, pos);
			// The token and its semicolon are consumed, so the next filter reads from the
			// remainder.
			s.delete(0, pos + 1);
			
			if (value.length() == 0) {
				loaded = true;
			} else {
				value = restoreFilterPosition(value);
				
				try {
					setValue(new Date(Long.parseLong(value)));
					
					loaded = true;
				} catch (NumberFormatException e) {
					// A bad number is logged and loadState reports false.
					Logger.error(TAG, "loadFrom(" + s + ")", e);
				}
			}
		}
		
		return loaded;		
	}

	@Override
	public void saveState(StringBuilder s) {
		saveFilterPosition(s);
		Date date = getValue();
		// A null date writes nothing before the semicolon.
		if (date != null) {
			s.append(getValue().getTime());
		}
		s.append(";");
	}

	@Override
	public FilterMonthFragment createFilterFragment() {
		return FilterMonthFragment.newInstance(this);
	}

	@Override
	public Type type() {
		return Type.MonthFilter;
	}

	@Override
	public String getValueString() {
		return ToString.date(_date);
	}

}
