/*
 * Holds one Date with a fixed default and a nullable flag. The date goes to a Bundle and to JSON
 * as epoch milliseconds, with -1 standing for no date. Being the default is defined only for
 * nullable filters, as a null date. So on a non-nullable filter isDefault is always false, and
 * setDefault always writes the stored default back and returns true.
 */
package ru.pelraro.android.optimum.core.filters.simple;

import android.os.Bundle;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.filters.base.Filter;
import ru.pelraro.android.optimum.core.filters.base.Type;
import ru.pelraro.android.optimum.core.fragments.filter.FilterDatePickerFragment;

public final class DateFilter extends Filter {
	private final Date	_default;
	private Date _date;
	private final boolean _nullable;
	private static final String KEY_DATE = "date";
	
	public DateFilter(String name) {
		// The one-argument form uses the current date as default and is nullable.
		this(name, DateUtils.nowDate());
	}
	
	public DateFilter(String name, Date defaultDate, boolean nullable) {
		super(name);
		
		_date = defaultDate;
		_default = defaultDate;
		_nullable = nullable;
	}
	
	public DateFilter(String name, Date defaultDate) {
		this(name, defaultDate, true);
	}

	public Date getValue() {
		return _date;
	}

	public void setValue(Date date) {
		_date = date;
	}
	
	@Override
	public boolean setDefault() {
		if (isDefault()) 
			return false;
		
		// Nullable filters reset to null, not to the constructor's date, which then serves only as
		// the initial value.
		setValue((isNullable() ? null : _default));
		return true;
	}
	
	@Override
	public void append(String parameterId, Bundle bundle) {
		if (_date != null)
			bundle.putLong(parameterId, _date.getTime());
		else 
			bundle.putLong(parameterId, -1);
	}
	
	@Override
	public void restore(Object value) {
		if (value instanceof Long) {
			Long longValue = (Long) value;
			// Only positive millisecond values become a date; the -1 written by append for a null
			// date, or any zero or negative value, resets to the default.
			if (longValue > 0)
				setValue(new Date(longValue));
			else
				setDefault();
		}
	}
	
	// nullable filters can't have default constant value
	@Override
	public boolean isDefault() {
		return isNullable() && _date == null;
	}

	@Override
	public String toString() {
		return name() + " : " + ToString.date(_date);		
	}

	public boolean isNullable()
	{
		return _nullable;
	}
	
	@Override
	public FilterDatePickerFragment createFilterFragment() {
		return FilterDatePickerFragment.newInstance(this);
	}
	
	@Override
	public Type type() {
		return Type.DateFilter;
	}
	
	@Override
	public String getValueString() {
		return ToString.date(_date); 
	}

	@Override
	public JSONObject saveToJson() {
		final JSONObject jsonFilter = super.saveToJson();
		
		try {
			jsonFilter.put(KEY_DATE, _date == null ? -1 : _date.getTime());
		} catch (JSONException ex) {
			Logger.warn("Filter", "Couldn't save date filter value");
		}
		
		return jsonFilter;
	}

	@Override
	public void loadFromJson(JSONObject jsonFilter) {
		super.loadFromJson(jsonFilter);
		
		try {
			long dateLong = jsonFilter.getLong(KEY_DATE);
			// Same rule as restore: a stored -1, any non-positive value, or a missing key resets
			// through setDefault.
			if (dateLong > 0)
				setValue(new Date(dateLong));
			else
				setDefault();
		} catch (JSONException ex) {
			Logger.warn("Filter", "Couldn't restore date filter");
			setDefault();
		}
	}

	@Override
	public boolean isEmpty() {
		return false;
	}
}
