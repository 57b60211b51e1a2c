/*
 * Filter holding a single on/off value with a fixed default, saved and restored as one
 * semicolon-terminated token.
 */
package ru.pelraro.android.optimum.logic.filters;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.IValue;
import ru.pelraro.android.optimum.common.log.Logger;

public final class BooleanFilter extends Filter {
    private boolean _value;
    private final boolean _default;

    public BooleanFilter(String name, boolean defaultValue) {
        super(name);
        _value = defaultValue;
        _default = defaultValue;
    }

    public void toggle() {
        setValue(!_value);
    }

    @Override
    public ArrayList<? extends IValue> getValues() {
        return null;
    }

    @Override
    public boolean isDefault() {
        return _default == _value;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public Boolean getValue() {
        return _value;
    }

    @Override
    public void setValue(Object value) {
        // Values that are not Boolean are ignored and leave the current value unchanged.
        if (value instanceof Boolean) {
            _value = (Boolean) value;
        }
    }

    @Override
    public boolean setDefault() {
        // Returns true only when the value actually had to be reset.
        boolean result;
        if (isDefault()) {
            result = false;
        } else {
            _value = _default;
            result = true;
        }
        return result;
    }

    @Override
    public String toString() {
        // Shows the name followed by a fixed symbol when the value is true, and an empty string
        // when false.
        return getValue().booleanValue() ? (getName() + " "+Character.toString((char) 10004)) : "";
    }

    @Override
    public boolean loadState(StringBuilder sb) {
        boolean result = false;
        // Without a semicolon nothing is consumed and false is returned. Otherwise the token and
        // its semicolon are removed, and an empty token keeps the current value.
        // Boolean.parseBoolean turns any text except a case-insensitive true into false, so a
        // token of yes sets false.
        int pos = sb.indexOf(";");
        if (pos >= 0) {
            String s = sb.substring(0, pos);
            sb.delete(0, pos+1);
            if (s.length() == 0) {
                result = true;
            } else {
                try {
                    _value = Boolean.parseBoolean(s);
                    result = true;
                } catch (NumberFormatException e) {
                    Logger.error("EnumerableFilter", "loadFrom("+sb+")", e);
                }
            }
        }

        return result;
    }

    @Override
    public void saveState(StringBuilder sb) {
        // Writes true; or false;, the form that loadState reads back.
        sb.append(getValue());
        sb.append(";");
    }
}
