/*
 * Holds a start–end date period with a default period and a nullable flag. It is shown as two
 * formatted dates, or as a caption when the period is empty. The value goes to a Bundle as the
 * serializable period, and to JSON as two epoch-millisecond keys with -1 for a missing bound.
 * Being the default exists only for nullable filters, where it means an empty period. Non-nullable
 * filters always report non-default, and setDefault restores the stored default period.
 */
package ru.pelraro.android.optimum.core.filters.simple;

import android.os.Bundle;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.filters.base.Filter;
import ru.pelraro.android.optimum.core.filters.base.Type;
import ru.pelraro.android.optimum.core.fragments.filter.FilterDatePeriodPickerFragment;

public class DatePeriodFilter extends Filter {
	
	private DatePeriod _datePeriod;
	private final DatePeriod _defaultPeriod;
	private final boolean _nullable;
	private String _emptyCaption;
	
	private static final String KEY_DATE_FROM = "dateFrom";
	private static final String KEY_DATE_TO = "dateTo";
	
	public DatePeriodFilter(String name, String emptyCaption) {
		// Both bounds default to the current date and the filter is nullable.
		this(name, emptyCaption, DateUtils.nowDate(), DateUtils.nowDate());		
	}
	
	public DatePeriodFilter(String name, String emptyCaption, Date defaultDateFrom, Date defaultDateTo, boolean nullable) {
		super(name);
		_emptyCaption = emptyCaption;
		// A period given with only one bound becomes a single-day period on that bound; for
		// example, a start date with a null end gets the start as its end too.
		if (defaultDateFrom != null && defaultDateTo == null) defaultDateTo = defaultDateFrom;
		if (defaultDateTo != null && defaultDateFrom == null) defaultDateFrom = defaultDateTo;
		if (!nullable && defaultDateTo == null && defaultDateFrom == null) { // allow empty periods on nullable filter only
			defaultDateFrom = DateUtils.nowDate();
			defaultDateTo = DateUtils.nowDate();
		}
		
		// The current and default periods come from separate create calls with the same bounds.
		_datePeriod = DatePeriod.create(defaultDateFrom, defaultDateTo);
		_defaultPeriod = DatePeriod.create(defaultDateFrom, defaultDateTo);
		_nullable = nullable;
	}
	
	public DatePeriodFilter(String name, String emptyCaption, Date defaultDateFrom, Date defaultDateTo) {
		this(name, emptyCaption, defaultDateFrom, defaultDateTo, true);
	}
	
	public DatePeriodFilter(String name, String emptyCaption, DatePeriod defaultPeriod) {
		// A null period passes null for both bounds, which this nullable form keeps as a period
		// without dates.
		this(name, emptyCaption, defaultPeriod == null ? null : defaultPeriod.getStart(), 
				defaultPeriod == null ? null : defaultPeriod.getEnd());
	}

	@Override
	public boolean isDefault() {
		if (_nullable)
			return _datePeriod.isEmpty();
		else
			return false;
	}

	public DatePeriod getValue() {
		return _datePeriod == null ? DatePeriod.create() : _datePeriod;
	}

	public void setValue(DatePeriod datePeriod) {
		// Null is replaced by the no-argument DatePeriod.create(), so this setter never leaves the
		// field null.
		if (datePeriod == null) 
			_datePeriod = DatePeriod.create();
		else 
			_datePeriod = datePeriod;
	}
	
	@Override
	public boolean setDefault() {
		// Returns true in every case, even when the value was already the default.
		if (_nullable)
			setValue(null);
		else
			setValue(_defaultPeriod);
		return true;
	}

	@Override
	public void append(String parameterId, Bundle bundle) {
		DatePeriod period = getValue();
		// An empty period is sent as null rather than as a period object.
		if (period != null && !period.isEmpty())
			bundle.putSerializable(parameterId, getValue());
		else
			bundle.putSerializable(parameterId, null);
	}

	@Override
	public void restore(Object value) {
		if (value instanceof DatePeriod)
			setValue((DatePeriod) value);
	}

	@Override
	public FilterDatePeriodPickerFragment createFilterFragment() {
		return FilterDatePeriodPickerFragment.newInstance(this);
	}

	@Override
	public Type type() {
		return Type.DatePeriodFilter;
	}
	
	@Override
	public String getValueString() {
		if (_datePeriod.isEmpty()) return _emptyCaption;
		return ToString.date(_datePeriod.getStart()) + 
			" - " + ToString.date(_datePeriod.getEnd());
	}

	public boolean isNullable() {
		return _nullable;
	}

	@Override
	public JSONObject saveToJson() {
		final JSONObject jsonFilter = super.saveToJson();
		
		try {
			jsonFilter.put(KEY_DATE_FROM, _datePeriod.getStart() == null ? -1 : _datePeriod.getStart().getTime());
			jsonFilter.put(KEY_DATE_TO, _datePeriod.getEnd() == null ? -1 : _datePeriod.getEnd().getTime());
		} catch (JSONException ex) {
			Logger.warn("Filter", "Couldn't save date period filter value");
		}
		
		return jsonFilter;
	}

	@Override
	public void loadFromJson(JSONObject jsonFilter) {
		super.loadFromJson(jsonFilter);
		
		try {
			long dateLongFrom = jsonFilter.getLong(KEY_DATE_FROM);
			long dateLongTo = jsonFilter.getLong(KEY_DATE_TO);
			// Both bounds must be positive; if either was saved as -1 or a key is absent, the
			// filter resets to its default.
			if (dateLongFrom > 0 && dateLongTo > 0)
				setValue(DatePeriod.create(new Date(dateLongFrom), new Date(dateLongTo)));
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
