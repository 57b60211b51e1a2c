/*
 * Single-choice filter over an AbsEnumerableFilter value list. It tracks the chosen entry and the
 * index that counts as default, and when nothing has been chosen, getValue falls back to the first
 * entry. The choice is stored by its id: as an int in a Bundle and as a number under selected_id
 * in JSON, with -1 when nothing is chosen. On restore, the id is looked up again in the list.
 */
package ru.pelraro.android.optimum.baseui.filters.simple;

import android.os.Bundle;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.android.optimum.baseui.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.baseui.filters.base.Type;
import ru.pelraro.android.optimum.baseui.filters.fragment.FilterEnumerableFragment;
import ru.pelraro.android.optimum.baseui.log.Logger;
import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.util.CollectionUtil;

public class EnumerableFilter extends AbsEnumerableFilter {

    /**
     * Null means there is no explicit choice, and getValue then reports the first entry.
     */
    protected IValue _current = null;

    protected int _defaultIndex;

    public EnumerableFilter(String name, List<? extends IValue> values, boolean firstAsDefault) {
        // The wildcard list is cast to List<IValue> so the base class can hold it.
        super(name, (List<IValue>) values, firstAsDefault);
        _defaultIndex = 0;
        if (firstAsDefault && values.size() > 0) {
            _current = values.get(0);
        }
    }

    /**
     * defaultIndex must be a valid index into values, because the entry at that index becomes the
     * current choice at once.
     */
    public EnumerableFilter(String name, List<? extends IValue> values, int defaultIndex) {
        super(name, (List<IValue>) values, false);

        _defaultIndex = defaultIndex;
        _current = values.get(defaultIndex);
    }

    public EnumerableFilter(String name, EnumerablesList list) {
        // _current stays null here, so the first entry of the list is reported until something is
        // set.
        super(name, list, true);
        _defaultIndex = 0;
    }

    public IValue getValue() {
        IValue item = _current;
        if (item == null) {
            if (getValues() != null && !getValues().isEmpty()) {
                item = getValues().get(0);
            }
        }
        return item;
    }

    public void setValue(IValue item) {
        // Items not in the list, by equals, are ignored, which keeps the choice within the list.
        if (getValues().contains(item)) {
            _current = item;
        }
    }

    @Override
    public final boolean setDefault() {
        if (isDefault())    {
            return false;
        }

        // Requires the list to hold at least _defaultIndex + 1 entries.
        setValue(getValues().get(_defaultIndex));
        return true;
    }

    @Override
    public void append(String key, Bundle data) {

        IValue item = getValue();
        if (item != null) {
            data.putInt(key, item.id());
        } else {
            data.putInt(key, -1);
        }
    }

    @Override
    public void restore(Object value) {
        if (value instanceof Integer) {
            int id = ((Integer) value).intValue();
            IValue item = CollectionUtil.find(getValues(), id);
            if (item != null) {
                setValue(item);
            }
        }
    }

    @Override
    public final boolean isDefault() {
        // Only filters built with firstAsDefault can count as default. For them, either no choice
        // or the entry at _defaultIndex qualifies.
        return isFirstValueAsDefault() && (_current == null || getValues().indexOf(_current) == _defaultIndex);
    }

    @Override
    public String getValueString() {
        return getValue().toString();
    }

    @Override
    public FilterEnumerableFragment createFilterFragment()   {
        return FilterEnumerableFragment.newInstance(this);
    }

    @Override
    public Type type()  {
        return Type.EnumerableFilter;
    }

    private static final String KEY_SELECTED_ID = "selected_id";

    @Override
    public JSONObject saveToJson() {

        JSONObject result = super.saveToJson();
        try {
            // Saves _current rather than getValue, so a fallback to the first entry is written as
            // -1.
            putToJson(result, _current, KEY_SELECTED_ID);
        } catch (JSONException e)   {
            Logger.warn("Filter", "Couldn't save enumerable filter value");
        }
        return result;
    }

    @Override
    public void loadFromJson(JSONObject json) {
        super.loadFromJson(json);
        try {
            IValue value = getFromJson(json, KEY_SELECTED_ID);
            if (value != null)  {
                setValue(value);
                return;
            }
        } catch (Exception e)   {
            Logger.warn("Filter", "Couldn't restore enumerable filter");
        }
        setDefault();
    }

    protected void putToJson(JSONObject result, IValue value, String key) throws JSONException  {
        result.put(key, value == null ? -1 : value.id());
    }

    protected IValue getFromJson(JSONObject json, String key) throws JSONException   {
        // The id is read as text and trimmed before parsing, then passed to CollectionUtil.find
        // along with the value list.
        int id = Integer.parseInt(json.getString(key).trim());
        return CollectionUtil.find(getValues(), id);
    }
}
