/*
 * Filter over a start-to-end date range kept as a DatePeriod, with a default range fixed at
 * construction. A nullable flag decides whether an empty range is the reset target. The
 * constructors normalise ranges where only one end is given, and the value accessors replace null
 * with an empty DatePeriod. The range goes into a Bundle as a serialized DatePeriod, or null when
 * empty, and into JSON as two epoch-millisecond numbers, with -1 for a missing end.
 */
package ru.pelraro.android.optimum.baseui.filters.simple;

import android.os.Bundle;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.android.optimum.baseui.filters.base.Filter;
import ru.pelraro.android.optimum.baseui.filters.base.Type;
import ru.pelraro.android.optimum.baseui.filters.fragment.FilterDatePeriodPickerFragment;
import ru.pelraro.android.optimum.baseui.log.Logger;
import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;

public class DatePeriodFilter extends Filter {

    private DatePeriod _datePeriod;
    private final DatePeriod _defaultPeriod;
    private final boolean _nullable;
    private String _undefinedValue;

    public DatePeriodFilter(String name) {
        this(name, DateUtils.nowDate(), DateUtils.nowDate());
    }

    public DatePeriodFilter(String name, Date start, Date finish) {
        this(name, start, finish, true);
    }

    public DatePeriodFilter(String name, Date start, Date finish, boolean nullable) {

        super(name);


        // A single given end is copied to the other, so passing only start D yields the range D to
        // D.
        if(start!=null && finish== null) finish = start;
        if(finish!=null && start== null) start =finish;

        // A non-nullable filter may not start out empty, so two nulls become a range from now to
        // now.
        if(!nullable && finish==null && start==null){
            finish = DateUtils.nowDate();
            start = DateUtils.nowDate();
        }

        _datePeriod = DatePeriod.create(start, finish);
        _defaultPeriod = DatePeriod.create(start, finish);

        _nullable = nullable;

        // Label that getValueString shows for an empty range; setUndefinedValue replaces it.
        _undefinedValue = "-";
    }

    public DatePeriodFilter(String name, DatePeriod period) {

        // Delegates with nullable set to true; a null period passes null for both ends.
        this(name,
                period == null ? null : period.getStart(),
                period == null ? null : period.getEnd()
        );
    }

    public void setUndefinedValue(String undefinedValue) {
        _undefinedValue = undefinedValue;
    }

    @Override
    public boolean isDefault() {
        // A non-nullable filter never counts as default, however its range compares to the default
        // range.
        return _nullable ? _datePeriod.isEmpty() : false;
    }

    public DatePeriod getValue() {
        return _datePeriod == null ? DatePeriod.create() : _datePeriod;
    }

    public void setValue(DatePeriod datePeriod) {
        // Null is replaced by DatePeriod.create(), so getValueString and saveToJson can call
        // methods on _datePeriod after a nullable reset.
        if (datePeriod == null) {
            _datePeriod = DatePeriod.create();
        } else {
            _datePeriod = datePeriod;
        }
    }

    @Override
    public boolean setDefault() {
        // Unlike the other simple filters, this always returns true, even when the value already
        // matched the reset target.
        if (_nullable) {
            setValue(null);
        } else {
            setValue(_defaultPeriod);
        }
        return true;
    }

    @Override
    public void append(String key, Bundle data) {

        DatePeriod period = getValue();

        // An empty range is stored as null. restore skips it, since null is not a DatePeriod, and
        // so leaves the current value.
        if (period != null && !period.isEmpty()) {
            data.putSerializable(key, getValue());
        } else {
            data.putSerializable(key, null);
        }
    }

    @Override
    public void restore(Object value) {
        if (value instanceof DatePeriod) {
            setValue((DatePeriod)value);
        }
    }

    @Override
    public FilterDatePeriodPickerFragment createFilterFragment()   {
        return FilterDatePeriodPickerFragment.newInstance(this);
    }

    @Override
    public Type type()  {
        return Type.DatePeriodFilter;
    }

    @Override
    public String getValueString() {
        if (_datePeriod.isEmpty()) {
            return _undefinedValue;
        } else {
            return ToString.date(_datePeriod.getStart()) + " - " +
                    ToString.date(_datePeriod.getEnd());
        }
    }

    public boolean isNullable()
    {
        return _nullable;
    }

    private static final String KEY_DATE_FROM = "dateFrom";
    private static final String KEY_DATE_TO = "dateTo";

    @Override
    public JSONObject saveToJson() {

        JSONObject result = super.saveToJson();
        try {
            result.put(KEY_DATE_FROM, _datePeriod.getStart() == null ? -1 : _datePeriod.getStart().getTime());
            result.put(KEY_DATE_TO, _datePeriod.getEnd() == null ? -1 : _datePeriod.getEnd().getTime());
        } catch (JSONException e)   {
            Logger.warn("Filter", "Couldn't save date period filter value");
        }
        return result;
    }

    @Override
    public void loadFromJson(JSONObject json) {
        super.loadFromJson(json);
        try {
            long longValueStart = json.getLong(KEY_DATE_FROM);
            long longValueEnd = json.getLong(KEY_DATE_TO);
            // Both ends must be positive to load. Otherwise, or when a key is missing, the filter
            // resets through setDefault.
            if (longValueStart > 0 && longValueEnd > 0)  {
                setValue(DatePeriod.create(new Date(longValueStart), new Date(longValueEnd)));
                return;
            }
        } catch (JSONException e)   {
            Logger.warn("Filter", "Couldn't restore date filter");
        }
        setDefault();
    }

    @Override
    public boolean isEmpty() {
        // Reports non-empty even when no range is set; an empty range shows up in isDefault and
        // getValueString instead.
        return false;
    }
}
