/*
 * Wraps an option stored as text and converts it to a number or a date on demand. Dates are
 * written and read in the database date format through DateUtil.
 */
package ru.pelraro.android.optimum.logic;

import java.text.ParseException;
import java.util.Date;

import ru.pelraro.android.optimum.common.Convert;
import ru.pelraro.android.optimum.db.Null;
import ru.pelraro.android.optimum.db.utils.DateUtil;

public class OptionValue {
    /**
     * Shared instance, still mutable through setText.
     */
    public static final OptionValue EMPTY = new OptionValue("");

    private String _value;

    public OptionValue(final String text) {
        _value = text;
    }

    public OptionValue(final int number) {
        this(Integer.toString(number));
    }

    public OptionValue(final Date modified) {
        this(DateUtil.dbDate(modified));
    }

    public final void setText(String text) {
        _value = text;
    }

    public final String getText() {
        return _value;
    }

    public final int getIteger() {
        return Convert.toInteger(_value);
    }

    public final Date date() {
        Date result;

        try {
            result = DateUtil.dbDate(_value);
        } catch (ParseException e) {
            // Text that does not parse yields Null.Time instead of an exception.
            result = Null.Time;
        }

        return result;
    }
}
