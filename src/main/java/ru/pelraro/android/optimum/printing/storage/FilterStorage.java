/*
 * Answers "Value<n>" keys with the text of the value held by sub-filter n of the wrapped filter. A
 * Date is formatted through ToString.date, and any other object through toString. Every other key,
 * and a suffix that converts to -1, gives an empty string, never null.
 */
package ru.pelraro.android.optimum.printing.storage;

import java.util.Date;

import ru.pelraro.android.optimum.common.Convert;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.logic.filters.IFilter;

public class FilterStorage implements IStorage {

	public static final String VALUE = "Value";

	private IFilter _filter;

	public FilterStorage(IFilter filter) {
		_filter = filter;
	}

	@Override
	public Value getValue(String key, Value.Type type) {

		if (key.contains(VALUE)) {
			if (key.length() > VALUE.length()) {
				String s = key.substring(VALUE.length());
				// -1 is the fallback handed to Convert.toInteger, so it doubles as the "no id"
				// marker; a real id of -1 cannot be looked up.
				int id = Convert.toInteger(s, -1);
				if (id != -1) {
					IFilter destFilter = _filter.getFilter(id);
					Object val = destFilter.getValue();
					String res = val instanceof Date ? ToString.date((Date) val) : val.toString();
					return new Value(Value.Type.String, res);
				}
			}
		} 
		return new Value(Value.Type.String, "");
	}

}
