/*
 * Keeps a two-level selection: a parent from the list given to the constructor and, optionally,
 * one of its children, which valuesOf fetches from the supplied IExpandableFilter on each call.
 * The selection is a single Value pair. It goes into a Bundle as a Serializable, comes back
 * through restore, and is written to or read from JSON as a parent id and a child id. The default
 * is the first parent with its first child, or with no child when that parent has none. The
 * constructor applies it, and a failed JSON load falls back to it.
 */
package ru.pelraro.android.optimum.baseui.filters.simple;

import android.os.Bundle;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.android.optimum.baseui.filters.base.IExpandableFilter;
import ru.pelraro.android.optimum.baseui.filters.base.Type;
import ru.pelraro.android.optimum.baseui.filters.fragment.FilterExpandableFragment;
import ru.pelraro.android.optimum.baseui.log.Logger;
import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.util.CollectionUtil;

/**
 * Filter.
 * Provides expandable list with two levels.
 * </br>
 * Possible hierarchies are defined by {@link IExpandableFilter} implementor.
 *
 */
public class ExpandableFilter extends AbsEnumerableFilter implements IExpandableFilter  {

	/**
	 * Pair class to hold selected value.
	 */
	public static class Value implements Serializable {

		/**
		 * Parent half of the pair; it can be null only in a Value made by the no-argument
		 * constructor.
		 */
		private IValue _first;
		/**
		 * Child half; null when no child is chosen, which makes secondId return -1 and secondName
		 * return an empty string.
		 */
		private IValue _second;

		/**
		 * Leaves both halves null, giving a value whose isEmpty is true and whose ids are both -1.
		 */
		public Value() {
			
		}
		
		public Value(IValue first, IValue second) {
			if (first == null)
				throw new NullPointerException("first == null");

			_first = first;
			_second = second;
		}
		
		public Value(IValue first) {
			this(first, null);
		}
		
		public int firstId() {
			// -1 stands for "no value" here.
			return _first == null ? -1 : _first.id();
		}

		public int secondId() {
			return _second == null ? -1 : _second.id();
		}

		public String firstName() {
			return _first == null ? "" : _first.name();
		}
		
		public String secondName() {
			return _second == null ? "" : _second.name();
		}
		
		@Override
		public boolean equals(Object o) {
			if (o == this) return true;
			if (o == null) return false;
			if (getClass() != o.getClass()) return false;
			
			return super.equals(o);
		}
		
		@Override
		public String toString() {
			// Renders the parent name, then the child name in parentheses when there is a child,
			// for example "A (B)".
			StringBuilder b = new StringBuilder(firstName());

			if (_second != null) {
				b.append(" ("); //$NON-NLS-1$
				b.append(secondName());
				b.append(')');
			}
			
			return b.toString();
		}

		public boolean isEmpty() {
			return _first == null && _second == null;
		}
	}
	
	private static final String KEY_SELECTED_PARENT_ID = "parent_id";
	private static final String KEY_SELECTED_CHILD_ID = "child_id";
	
	
	public ExpandableFilter(String name, List<? extends IValue> parents,
			IExpandableFilter impl) {
		super(name, (List<IValue>) parents, true);
		
		if (impl == null)
			throw new NullPointerException("impl == null");

		// Must be assigned before setDefault runs, because setDefault reaches it through valuesOf.
		_impl = impl;
		
		setDefault();
	}
	
	@Override
	public List<? extends IValue> valuesOf(IValue parent) {
		return _impl.valuesOf(parent);
	}

	@Override
	public boolean isDefault() {
		// Holds when the value is the first parent and its first child, if it has any.
		if (_value == null || getValues().isEmpty())
			return false;
		// For example, if the first parent has id 3 and children with ids 7 and 8, the default is
		// 3/7; with no children the expected child id is -1, which matches a Value whose child is
		// null.
		final IValue defVal = getValues().get(0);
		final List<? extends IValue> secondLevel = valuesOf(defVal);
		final int secondDefId = secondLevel == null || secondLevel.isEmpty() ? -1 : secondLevel.get(0).id();
		return _value.firstId() == defVal.id() && _value.secondId() == secondDefId;
	}

	public Value getValue() {
		return _value;
	}

	public void setValue(Value value) {
		_value = value;
	}

	@Override
	public boolean setDefault() {
		// Returns false without changes when the value already matches, so callers can tell
		// whether anything was reset.
		if (isDefault())
			return false;
		
		final IValue defVal = getValues().get(0);
		final List<? extends IValue> secondLevel = valuesOf(defVal);
		
		// A first-level value may have no children.
		final IValue secondDefVal = secondLevel == null || secondLevel.isEmpty() ? null : secondLevel.get(0);
		
		setValue(new Value(defVal, secondDefVal));
		
		return true;
	}

	@Override
	public void append(String key, Bundle extras) {
		final Value value = getValue();

		// An empty or missing pair is stored as null, so the key is present in the bundle either
		// way.
		if (value != null && !value.isEmpty())
			extras.putSerializable(key, value);
		else
			extras.putSerializable(key, null);
	}

	@Override
	public void restore(Object value) {
		// Any other type, null included, leaves the current value untouched.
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
		JSONObject obj = super.saveToJson();
		try {
			// A missing child is saved as -1, the same id secondId reports for it.
			obj.put(KEY_SELECTED_PARENT_ID, _value.firstId());
			obj.put(KEY_SELECTED_CHILD_ID, _value.secondId());
		} catch (JSONException e) {
			Logger.warn("Filter", "Couldn't save expandable filter value");
		}
		
		return obj;
	}

	@Override
	public void loadFromJson(JSONObject obj) {
		super.loadFromJson(obj);

		try {
			final String sParentId = obj.getString(KEY_SELECTED_PARENT_ID);
			final String sChildId = obj.getString(KEY_SELECTED_CHILD_ID);
			
			// A missing key or non-numeric text throws and ends in the catch below, which resets
			// to the default.
			final int parentId = Integer.parseInt(sParentId.trim());
			final int childId = Integer.parseInt(sChildId.trim());

			final IValue parent = CollectionUtil.find(getValues(), parentId);
			// If the parent id is not found, or a parent with children lacks the saved child id,
			// the current value is kept rather than reset.
			if (parent != null) {
				final List<? extends IValue> children = valuesOf(parent);
				
				// A parent without children is restored alone and the saved child id is ignored.
				if (children == null || children.isEmpty())
					setValue(new Value(parent));
				else {
					IValue child = CollectionUtil.find(children, childId);

					if (child != null) {
						setValue(new Value(parent, child));
					}
				}
			}

		} catch (Exception e) {
			Logger.warn("Filter", "Couldn't restore expandable filter");
			setDefault();
		}
	}

	private final IExpandableFilter _impl;

	private Value _value;
}
