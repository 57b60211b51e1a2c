/*
 * Holds one on/off value with a fixed default and a caption for each state. The value goes to a
 * Bundle under a caller-given key and to JSON under "value". Every setValue call notifies the
 * optional listener, including calls from toggle and restore. setDefault and a successful JSON
 * load assign the field directly, without that notification.
 */
package ru.pelraro.android.optimum.core.filters.simple;

import android.os.Bundle;
import androidx.fragment.app.DialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.android.optimum.core.filters.base.Filter;
import ru.pelraro.android.optimum.core.filters.base.Type;
import ru.pelraro.android.optimum.core.log.Logger;

public final class BooleanFilter extends Filter {
	public interface BooleanFilterListener
	{
		void onChecked(boolean value);
	}
	
	private String _yesCaption;
	private String _noCaption;
	private boolean _value;
	private final boolean _default;
	private static final String KEY_VALUE = "value";
	private BooleanFilterListener _listener;

	public BooleanFilter(String name, String yesCaption, String noCaption, boolean defaultValue) {
		this(name, yesCaption, noCaption, defaultValue, null);	
	}
	
	public BooleanFilter(String name, String yesCaption, String noCaption, boolean defaultValue, BooleanFilterListener listener) {
		super(name);
		_listener = null;
		
		_yesCaption = yesCaption;
		_noCaption = noCaption;
		
		_value = defaultValue;
		_default = defaultValue;
		_listener = listener;
	}
	
	public void toggle() {
		setValue(!_value);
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
		
		if (_listener != null) _listener.onChecked(value);
	}
	
	@Override
	public boolean setDefault() {
		// Returns false when already at the default, so callers can tell whether anything changed.
		if (isDefault()) 
			return false;
		_value = _default;
		return true;
	}
	
	@Override
	public void append(String parameterId, Bundle bundle) {
		bundle.putBoolean(parameterId, _value);
	}
	
	@Override
	public void restore(Object value) {
		if (value instanceof Boolean)
			setValue((Boolean)value);
	}
		
	@Override
	public String toString() {
		// When checked, shows the name followed by a check mark; when unchecked, gives an empty
		// string.
		return getValue() == true ? name() + " " + Character.toString('\u2714') : "";
	}
	
	@Override
	public Type type() {
		return Type.BooleanFilter;
	}
	
	@Override
	public String getValueString() {
		return (_value ? _yesCaption : _noCaption); 
	}

	@Override
	public JSONObject saveToJson() {
		final JSONObject jsonFilter = super.saveToJson();
		
		try {
			jsonFilter.put(KEY_VALUE, _value);
		} catch (JSONException ex) {
			Logger.warn("Filter", "Couldn't save boolean filter value");
		}
		
		return jsonFilter;
	}

	@Override
	public void loadFromJson(JSONObject jsonFilter) {
		super.loadFromJson(jsonFilter);
		
		// A missing or non-boolean "value" key throws JSONException, which falls back to the
		// default.
		try {
			_value = jsonFilter.getBoolean(KEY_VALUE);
		} catch (JSONException ex) {
			Logger.warn("Filter", "Couldn't restore boolean filter");
			setDefault();
		}
	}

	@Override
	public DialogFragment createFilterFragment() {
		// No dialog is offered for this filter; it changes through toggle or setValue.
		return null;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}
}
