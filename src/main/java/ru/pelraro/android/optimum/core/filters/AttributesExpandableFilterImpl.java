/*
 * Supplies the values that an expandable filter lists under an attribute, and caches one list per
 * attribute id. The public valuesOf accepts only enumerable attributes. On the first request for
 * an id it calls the subclass's valuesOf(Attribute) and stores the result in a sparse array, so
 * later requests reuse that list.
 */
package ru.pelraro.android.optimum.core.filters;

import android.content.Context;
import android.util.SparseArray;

import java.util.List;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.base.IExpandableFilter;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;

public abstract class AttributesExpandableFilterImpl implements IExpandableFilter {

	private final SparseArray<List<IValue>> _cache;
	private Context _context;
	
	public AttributesExpandableFilterImpl(Context context, int size) {
		_context = context;
		_cache = new SparseArray<List<IValue>>(size);
	}
	
	public final List<IValue> valuesOf(IValue value) {
		
		Attribute attribute = value instanceof Attribute ? (Attribute) value : null;
		
		if(attribute != null && attribute.isEnumerable()) {

			// A cached list is returned as it is, so once an id is cached, later changes in the
			// source values are not picked up by this object.
			List list = _cache.get(value.id());
			if (list == null) {
				final List<AttributeValue> values = valuesOf(attribute);
				// Two or more values get an extra "all values" entry
				if (values.size() >= 2) {
					list = EnumerablesList.allValues(_context, values);
				} else {
					list = values;
				}
				_cache.put(value.id(), list);
			}
			return list;
		}
		// Values that are not attributes, and attributes that are not enumerable, yield null
		// rather than an empty list.
		return null;
	}
	
	public abstract List<AttributeValue> valuesOf(Attribute attribute);

}
