/*
 * Single-date filter that holds a current date and the date it was created with; a nullable filter
 * treats null as its default state. The Bundle and JSON forms store the date as epoch
 * milliseconds, with -1 for no date. Reading back any value that is not positive resets the filter
 * to its default.
 */
package ru.pelraro.android.optimum.baseui.filters.simple;

import android.os.Bundle;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.android.optimum.baseui.filters.base.Filter;
import ru.pelraro.android.optimum.baseui.filters.base.Type;
import ru.pelraro.android.optimum.baseui.filters.fragment.FilterDatePickerFragment;
import ru.pelraro.android.optimum.baseui.log.Logger;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;

public final class DateFilter extends Filter {

    private Date _date;
    private final Date _default;
    private final boolean _nullable;

    public DateFilter(String name) {
        // With no date given, the default is the current date.
        this(name, DateUtils.nowDate());
    }

    public DateFilter(String name, Date date) {
        this(name, date, true);
    }
    public DateFilter(String name, Date date, boolean nullable) {
        super(name);

        _date = date;
        _default = date;
        _nullable = nullable;
    }

    public Date getValue() {
        return _date;
    }

    @Override
    public boolean isDefault() {
        // A non-nullable filter is never default, so setDefault on it always writes back the
        // original date and returns true.
        return isNullable() && _date == null;
    }

    public void setValue(Date date) {
        _date = date;
    }

    @Override
    public boolean setDefault() {

        if (isDefault())    {
            return false;
        }

        // Nullable filters reset to no date, and others to the construction date. For example, a
        // non-nullable filter built with date D and later set to E returns to D.
        setValue(isNullable() ? null : _default);
        return true;
    }

    @Override
    public void append(String key, Bundle data) {

        if (_date != null) {
            data.putLong(key, _date.getTime());
        } else {
            // -1 marks no date. restore and loadFromJson treat any value at or below 0 as absent.
            data.putLong(key, -1);
        }
    }

    @Override
    public void restore(Object value) {
        if (value instanceof Long)  {
            Long longValue = (Long) value;
            // As a result, a date at or before the epoch start reads back as the default rather
            // than as itself.
            if (longValue > 0) {
                setValue(new Date(longValue));
            } else {
                setDefault();
            }
        }
    }

    @Override
    public String toString() {
        // ToString.date receives null when no date is set.
        return name() + " : " + ToString.date(_date);
    }

    public boolean isNullable()
    {
        return _nullable;
    }

    @Override
    public FilterDatePickerFragment createFilterFragment()   {
        return FilterDatePickerFragment.newInstance(this);
    }

    @Override
    public Type type()  {
        return Type.DateFilter;
    }

    @Override
    public String getValueString() {
        return ToString.date(_date);
    }

    private static final String KEY_DATE = "date";

    @Override
    public JSONObject saveToJson() {

        JSONObject result = super.saveToJson();
        try {
            result.put(KEY_DATE, _date != null ? _date.getTime() : -1);
        } catch (JSONException e)   {
            Logger.warn("Filter", "Couldn't save date filter value");
        }
        return result;
    }

    @Override
    public void loadFromJson(JSONObject json) {
        super.loadFromJson(json);
        try {
            // A missing or unreadable key logs a warning and falls through to setDefault, the same
            // path a stored -1 takes.
            long longValue = json.getLong(KEY_DATE);
            if (longValue > 0)  {
                setValue(new Date(longValue));
                return;
            }
        } catch (JSONException e)   {
            Logger.warn("Filter", "Couldn't restore date filter");
        }
        setDefault();
    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}
