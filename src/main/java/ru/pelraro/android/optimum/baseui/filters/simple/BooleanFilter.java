/*
 * On/off filter that keeps its current value beside the fixed default it started with. It shows
 * one of two caller-given labels for the state and saves the state to a Bundle or to JSON. Only
 * toggle notifies the optional listener; setValue, restore and loading change the value silently.
 */
package ru.pelraro.android.optimum.baseui.filters.simple;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.android.optimum.baseui.filters.base.Filter;
import ru.pelraro.android.optimum.baseui.filters.base.Type;
import ru.pelraro.android.optimum.baseui.log.Logger;

public final class BooleanFilter extends Filter {

    public static interface BooleanFilterListener {
        public void onChecked(boolean value);
    }

    private boolean _value;
    private final boolean _default;
    private String _positiveValue;
    private String _negativeValue;
    private BooleanFilterListener _listener;

    public BooleanFilter(String name, boolean defaultValue, String positiveValue, String negativeValue) {
        this(name, defaultValue, positiveValue, negativeValue, null);
    }

    public BooleanFilter(String name, boolean defaultValue, String positiveValue, String negativeValue,
                         BooleanFilterListener listener) {
        super(name);

        _value = defaultValue;
        _default = defaultValue;

        _positiveValue = positiveValue;
        _negativeValue = negativeValue;
        _listener = listener;
    }

    public void toggle() {
        // The listener is called after the change, so it receives the new value.
        setValue(!_value);
        if (_listener != null)  {
            _listener.onChecked(_value);
        }
    }

    @Override
    public boolean isDefault() {
        return _default == _value;
    }

    public Boolean getValue() {
        return _value;
    }

    public void setValue(Boolean value) {
        _value = value;
    }

    @Override
    public boolean setDefault() {

        // Returns false when nothing had to change and true when the value was reset.
        if (isDefault()) {
            return false;
        }

        _value = _default;
        return true;
    }

    @Override
    public void append(String key, Bundle data) {
        data.putBoolean(key, _value);
    }

    @Override
    public void restore(Object value) {
        // A value of any other type is ignored and leaves the current state as it was.
        if (value instanceof Boolean) {
            setValue((Boolean) value);
        }
    }

    @Override
    public String toString() {
        // An unchecked filter renders as an empty string, and a checked one as its name followed
        // by a check mark.
        return getValue()? (name() + " " + Character.toString('\u2714')) : "";
    }

    @Override
    public Type type()  {
        return Type.BooleanFilter;
    }

    @Override
    public String getValueString() {
        return _value ? _positiveValue : _negativeValue;
    }

    private static final String KEY_VALUE = "value";

    @Override
    public JSONObject saveToJson() {

        JSONObject result = super.saveToJson();
        try {
            result.put(KEY_VALUE, _value);
        } catch (JSONException e)   {
            Logger.warn("Filter", "Couldn't save boolean filter value");
        }
        return result;
    }

    @Override
    public void loadFromJson(JSONObject json) {

        super.loadFromJson(json);
        try {
            // A missing or non-boolean entry lands in the catch, which logs a warning and resets
            // to the default.
            _value = json.getBoolean(KEY_VALUE);
        } catch (JSONException e)   {
            Logger.warn("Filter", "Couldn't restore boolean filter");
            setDefault();
        }
    }

    @Override
    public DialogFragment createFilterFragment() {
        // There is no detail dialog, because the quick panel toggles boolean filters directly.
        return null;
    }

    @Override
    public boolean isEmpty() {
        // A boolean always has a value to show, so it is never reported empty.
        return false;
    }
}
