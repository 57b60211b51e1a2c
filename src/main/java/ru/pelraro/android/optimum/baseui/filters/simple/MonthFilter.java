/*
 * Holds a single Date picked by month, with a default fixed at construction: the current date
 * unless one is given. The date crosses a Bundle as epoch milliseconds and JSON as a long under
 * "month". In both directions a null date is written as -1, and any value that is not positive on
 * reading resets the filter to its default.
 */
package ru.pelraro.android.optimum.baseui.filters.simple;

import android.os.Bundle;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.android.optimum.baseui.filters.base.Filter;
import ru.pelraro.android.optimum.baseui.filters.base.Type;
import ru.pelraro.android.optimum.baseui.filters.fragment.FilterMonthFragment;
import ru.pelraro.android.optimum.baseui.log.Logger;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;

public class MonthFilter extends Filter {

	private static final String KEY_MONTH = "month";

	public MonthFilter(String name) {
		this(name, DateUtils.nowDate());
	}
	
	public MonthFilter(String name, Date defaultValue) {
		super(name);

		_date = defaultValue;
		// Kept apart from _date so setDefault can return to it after the value changes.
		_default = defaultValue;
	}

	@Override
	public String toString() {
		return name() + " : " + ToString.date(_date);  //$NON-NLS-1$
	}
	
	public Date getValue() {
		return _date;
	}

	public void setValue(Date value) {
		_date = value;
	}
	
	@Override
	public boolean setDefault() {
		// isDefault below always returns false, so this always assigns _default and returns true.
		if (isDefault())
			return false;

		setValue(_default);
		return true;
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

	@Override
	public void append(String key, Bundle extras) {
		final Date value = getValue();
		
		if (value != null)
			extras.putLong(key, value.getTime());
		else
			extras.putLong(key, -1l);
	}

	@Override
	public void restore(Object value) {
		if (!(value instanceof Long))
			return;

		final Long date = (Long) value;
		// Zero and negative times, including the -1 that append writes for a null date, reset to
		// the default instead of becoming a date.
		if (date > 0)
			setValue(new Date(date));
		else
			setDefault();
	}

	@Override
	public JSONObject saveToJson() {
		JSONObject obj = super.saveToJson();
		try {
			obj.put(KEY_MONTH, _date == null ? -1 : _date.getTime());
		} catch (JSONException e) {
			Logger.warn("Filter", "Couldn't save month filter value");
		}
		
		return obj;
	}

	@Override
	public void loadFromJson(JSONObject obj) {
		super.loadFromJson(obj);

		try {
			// A missing or non-numeric key throws JSONException, which is handled by resetting to
			// the default.
			final long time = obj.getLong(KEY_MONTH);
			
			if (time > 0)
				setValue(new Date(time));
			else
				setDefault();
				
		} catch (JSONException e) {
			Logger.warn("Filter", "Couldn't restore month filter");
			
			setDefault();
		}
	}
	
	private Date _date;
	private final Date _default;
}
