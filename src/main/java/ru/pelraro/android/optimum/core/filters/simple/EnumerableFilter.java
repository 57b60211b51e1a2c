/*
 * Single-choice filter over the option list. The chosen option is kept in _current; while that is
 * null, getValue reports the option at the default index, or null when there is no default. The
 * choice is written to a Bundle and to JSON as the option's integer id, with -1 for none, and read
 * back by looking the id up among the options. Subclasses override putToJson and getFromJson to
 * change how the choice is serialized.
 */
package ru.pelraro.android.optimum.core.filters.simple;

import android.os.Bundle;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.base.Type;
import ru.pelraro.android.optimum.core.fragments.filter.FilterEnumerableFragment;
import ru.pelraro.android.optimum.core.log.Logger;

public class EnumerableFilter extends AbsEnumerableFilter {
	private IValue _current = null;
	
	private static final String KEY_SELECTED_ID = "selected_id";
	
	public EnumerableFilter(String name, List<? extends IValue> values, int defaultIndex) {
		// The unchecked cast keeps the caller's list itself as the option list.
		super(name, (List<IValue>) values, defaultIndex);
		
		// set default value for filters with default set  
		//  and not null-ed default values 
		if (defaultIndex >= 0 && values.size() > defaultIndex)
			_current = values.get(defaultIndex);
	}

	public EnumerableFilter(String name, EnumerablesList enumerableList) {
		// The EnumerablesList is passed on as the option list with nullable set, so index 0
		// becomes the default.
		super(name, enumerableList, true);
	}
	
	public EnumerableFilter(String name, List<? extends IValue> values, boolean nullable) {
		this(name, values, nullable ? 0 : -1);
	}

	public IValue getValue() {
		if (_current == null) {
			final List<IValue> values = getValues();
			return (values == null || getValues().isEmpty()) ? null : 
						(hasDefault() ? getValues().get(_defaultIndex) : null);
		} else {
			return _current;
		}
	}

	public void setValue(IValue value) {
		// Values not in the option list are ignored, keeping the previous choice.
		if (getValues().contains(value))
			_current = value;
	}

	final public boolean setDefault() {
		if (isDefault()) 
			return false;
		
		// Without a default the choice is left unchanged, though true is still returned.
		if (hasDefault())
			setValue(getValues().get(_defaultIndex));
		return true;
	}
	
	@Override
	public void append(String parameterId, Bundle bundle) {
		IValue value = getValue();
		
		if (value != null)
			bundle.putInt(parameterId, value.id());
		else
			bundle.putInt(parameterId, -1);
	}
	
	@Override
	public void restore(Object value) {
		if (value instanceof Integer) {
			int dictId = (Integer) value;
			final IValue filterValue = CollectionUtil.find(getValues(), dictId);
			if (filterValue != null)
				setValue(filterValue);
		}
	}

	@Override
	public boolean isDefault() {
		// A filter with a default counts as default when nothing is chosen, or when the chosen
		// option sits at the default index; a filter without a default never does.
		return hasDefault() ? 
			(_current == null || getValues().indexOf(_current) == _defaultIndex) :
			false;
	}

	@Override
	public String getValueString() {
		// Null with an empty list or no default: the filter drawer shows "not set" then.
		return getValue() == null ? null : getValue().toString();
	}

	@Override
	public FilterEnumerableFragment createFilterFragment() {
		return FilterEnumerableFragment.newInstance(this);
	}
	
	@Override
	public Type type() {
		return Type.EnumerableFilter;
	}
	
	@Override
	public JSONObject saveToJson() {
		final JSONObject jsonFilter = super.saveToJson();
		
		try {
			// Writes _current rather than getValue, so an unset choice is saved as -1 even when a
			// default exists; if lookup of -1 then finds nothing, loading falls back to
			// setDefault.
			putToJson(jsonFilter, _current, KEY_SELECTED_ID);
		} catch (JSONException ex) {
			Logger.warn("Filter", "Couldn't save enumerable filter value");
		}
		
		return jsonFilter;
	}

	@Override
	public void loadFromJson(JSONObject jsonFilter) {
		super.loadFromJson(jsonFilter);
		
		try {
			IValue value = getFromJson(jsonFilter, KEY_SELECTED_ID);
			if (value != null) 
				setValue(value);
			else
				setDefault();
		} catch (Exception ex) {
			// Catching Exception rather than only JSONException also covers NumberFormatException
			// from a non-numeric stored id in getFromJson.
			Logger.warn("Filter", "Couldn't restore enumerable filter");
			setDefault();
		}
	}

	// method to override by inheritor of this class
	protected void putToJson(JSONObject jsonObject, IValue value, String parameterId)
			throws JSONException {
		jsonObject.put(parameterId, value == null ? -1 : value.id());
	}

	// method to override by inheritor of this class
	protected IValue getFromJson(JSONObject jsonObject, String parameterId) throws JSONException {
		// The stored value is read as a string, trimmed and parsed, so a value that is not an
		// integer throws NumberFormatException.
		final String object = jsonObject.getString(parameterId).trim();
		final int dictId = Integer.parseInt(object);
		final IValue value = CollectionUtil.find(getValues(), dictId);
		
		return value;
	}
}
