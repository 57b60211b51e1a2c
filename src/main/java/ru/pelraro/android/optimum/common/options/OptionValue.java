/*
 * Holds one option value as text and reads it back as text, an integer or a date. The int and Date
 * constructors store a string form. The getters handle a null or malformed value by returning "",
 * 0 or null respectively.
 */
package ru.pelraro.android.optimum.common.options;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;

import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.common.util.DateUtils;

/**
 *  Значения примитивных настроек
 *
 */
public class OptionValue {
    public final static OptionValue Empty = new OptionValue("");
    /**
     * Holds a null string, yet getText returns "" for it just as for Empty.
     */
    public final static OptionValue Null = new OptionValue((String)null);
    private String _value;

    public OptionValue(String value) {
        _value = value;
    }

    public OptionValue(int value) {
        this(Integer.toString(value));
    }

    public OptionValue(Date value) {
        this(DateUtils.dbDate(value));
    }

    @NonNull
    public final String getText() {
        return _value != null ? _value : "";
    }

    @NonNull
    public final int getInteger() {
        return Convert.toInteger(_value);
    }

    /**
     * @return date or <code>null</code> if option is wrong
     */
    @Nullable
    public final Date date() {
        try {
            return DateUtils.dbDate(_value);
        } catch (Exception e) {
        }
        return null;
    }
}
