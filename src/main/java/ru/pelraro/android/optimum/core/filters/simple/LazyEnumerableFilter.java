/*
 * Saves and restores an enumerable filter's selected value as two JSON entries, its id and its
 * name, instead of the parent's format, and rebuilds it as an EnumerableValue when loading.
 */
package ru.pelraro.android.optimum.core.filters.simple;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.android.optimum.baseui.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.baseui.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.baseui.token.EnumerableValue;
import ru.pelraro.android.optimum.common.token.IValue;

public class LazyEnumerableFilter extends EnumerableFilter {

	private static final String KEY_ID = "_id";
	private static final String KEY_NAME = "_value";

	public LazyEnumerableFilter(String context, List<? extends IValue> values, boolean defaultToOneValue) {
		super(context, values, defaultToOneValue);
	}


	public LazyEnumerableFilter(String context, EnumerablesList values) {
		super(context, values);
	}

	@Override
	protected void putToJson(JSONObject json, IValue value, String key) throws JSONException {
		if(value != null) {
			json.put(key + KEY_ID, value.id());
			json.put(key + KEY_NAME, value.name());
		} else 
			super.putToJson(json, value, key);
	}

	@Override
	protected IValue getFromJson(JSONObject json, String key) throws JSONException {
		// The id is read as text and trimmed before parsing, so a non-integer entry throws
		// NumberFormatException rather than JSONException.
		int id = Integer.parseInt(json.getString(key + KEY_ID).trim());
		String name = json.getString(key + KEY_NAME);
		return new EnumerableValue(id, name);
	}
}
