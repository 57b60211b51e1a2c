/*
 * Two-level choice filter: a first-level option from the list, plus one second-level option when
 * the delegate supplies children for it. Both are held together in the nested Value. The children
 * of any option come from the IExpandableFilter passed in, and the default is the first option
 * with its first child. The choice goes to a Bundle as the serializable Value, or null when empty.
 * In JSON it is stored as parent and child ids, with -1 for a missing part.
 */
package ru.pelraro.android.optimum.core.filters.simple;

import android.os.Bundle;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.core.filters.base.IExpandableFilter;
import ru.pelraro.android.optimum.core.filters.base.Type;
import ru.pelraro.android.optimum.core.fragments.filter.FilterExpandableFragment;
import ru.pelraro.android.optimum.core.log.Logger;

public class ExpandableFilter extends AbsEnumerableFilter implements
		IExpandableFilter {
	private Value _value;
	private final IExpandableFilter _impl;

	/**
	 * Pair of a required first option and an optional second one; the no-argument constructor
	 * leaves both unset, which isEmpty reports.
	 */
	public static class Value implements Serializable
	{
		public Value() {}
		public Value(IValue first, IValue second)
		{
			if (first == null)
				throw new NullPointerException("first == null");
			
			_first = first;
			_second = second;
		}
		
		public Value(IValue first)
		{
			this(first, null);
		}
		
		/**
		 * A missing part reads as -1 for ids and as an empty string for names; the -1 is what
		 * saveToJson writes for it.
		 */
		public int firstId()
		{
			return _first == null ? -1 : _first.id();
		}
		
		public int secondId()
		{
			return _second == null ? -1 : _second.id();
		}
		
		public String firstName()
		{
			return _first == null ? "" : _first.name();
		}
		
		public String secondName()
		{
			return _second == null ? "" : _second.name();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (obj == this)
				return true;
			
			if (obj == null || getClass() != obj.getClass())
				return false;
			
			return super.equals(obj);
		}
		
		@Override
		public String toString()
		{
			// Gives the first name, followed by the second in parentheses when present.
			StringBuilder sb = new StringBuilder(firstName());
			if (_second != null)
			{
				sb.append(" (");
				sb.append(secondName());
				sb.append(')');
			}
			
			return sb.toString();
		}
		
		public boolean isEmpty() {
			return _first == null && _second == null;
		}
		
		private IValue _first;
		private IValue _second;
	};
	
	public ExpandableFilter(String name, List<? extends IValue> values, IExpandableFilter impl) {
		// Passing true gives a default index of 0, matching the first-option default built below.
		super(name, (List<IValue>) values, true);
		
		if (impl == null)
			throw new NullPointerException("impl == null");
		
		// Must be assigned before setDefault, which asks the delegate for children through
		// valuesOf.
		_impl = impl;
		
		// Needs a non-empty option list, since setDefault reads index 0.
		setDefault();
	}

	@Override
	public List<? extends IValue> valuesOf(IValue currentValue) {
		return _impl.valuesOf(currentValue);
	}
	
	@Override
	public boolean isDefault() {
		// With no value or no options the filter is not default, which lets setDefault go on to
		// build one.
		if (_value == null || getValues().isEmpty())
			return false;
		
		// Default when both parts match the value built by setDefault: the first value and its
		// first child, if any.
		IValue first = getValues().get(0);
		List<? extends IValue> values = valuesOf(first);
		IValue second = values == null || values.isEmpty() ? null : values.get(0);
		// For example, if the first option has id 3 and its children have ids 10 and 11, only a
		// Value with ids 3 and 10 is default; a first option without children needs a second id of
		// -1.
		return _value.firstId() == first.id()
				&& _value.secondId() == (second == null ? -1 : second.id());
	}

	public Value getValue() {
		return _value;
	}

	public void setValue(Value value) {
		_value = value;
	}

	@Override
	public boolean setDefault() {
		if (isDefault())
			return false;
		
		IValue first = getValues().get(0);
		List<? extends IValue> values = valuesOf(first);
		IValue second = values == null || values.isEmpty() ? null : values.get(0);
		
		setValue(new Value(first, second));
		return true;
	}

	@Override
	public void append(String parameterId, Bundle bundle) {
		final Value augmentedValue = getValue();
		
		// A null or empty Value is sent as null.
		if (augmentedValue != null && !augmentedValue.isEmpty())
			bundle.putSerializable(parameterId, getValue());
		else
			bundle.putSerializable(parameterId, null);
	}

	@Override
	public void restore(Object value) {
		if (value instanceof Value)
			setValue((Value) value);
	}

	@Override
	public FilterExpandableFragment createFilterFragment() {
		return FilterExpandableFragment.newInstance(this);
	}
	
	@Override
	public Type type() {
		return Type.ExpandableFilter;
	}
	
	@Override
	public String getValueString() {
		return _value.toString();
	}
	
	@Override
	public JSONObject saveToJson() {
		final JSONObject jsonFilter = super.saveToJson();
		
		try {
			jsonFilter.put(KEY_SELECTED_PARENT_ID, _value.firstId());
			jsonFilter.put(KEY_SELECTED_CHILD_ID, _value.secondId());
		} catch (JSONException ex) {
			Logger.warn("Filter", "Couldn't save expandable filter value");
		}
		
		return jsonFilter;
	}

	private static final String KEY_SELECTED_PARENT_ID = "parent_id";
	private static final String KEY_SELECTED_CHILD_ID = "child_id";

	@Override
	public void loadFromJson(JSONObject jsonFilter) {
		super.loadFromJson(jsonFilter);
		
		try {
			final String parentIdObject = jsonFilter.getString(KEY_SELECTED_PARENT_ID);
			final String childIdObject = jsonFilter.getString(KEY_SELECTED_CHILD_ID);
			// Ids are read as strings, trimmed and parsed; a missing key or a non-numeric id lands
			// in the catch and resets to the default.
			final int parentId = Integer.parseInt(parentIdObject.trim());
			final int childId = Integer.parseInt(childIdObject.trim());

			final IValue parentValue = CollectionUtil.find(getValues(), parentId);
			// An unknown parent id leaves the current value unchanged rather than resetting it.
			if (parentValue != null) {
				final List<? extends IValue> childValues = valuesOf(parentValue);
				// A parent without children is restored alone, ignoring the saved child id.
				if (childValues == null || childValues.isEmpty()) {
					setValue(new Value(parentValue));
				} else {
					final IValue childValue = CollectionUtil.find(childValues, childId);
					// A child id not found among the parent's children also leaves the current
					// value unchanged.
					if (childValue != null) {
						setValue(new Value(parentValue, childValue));
					}
				}
			}
		} catch (Exception ex) {
			Logger.warn("Filter", "Couldn't restore expandable filter");
			setDefault();
		}
	}
}
