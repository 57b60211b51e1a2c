/*
 * Two-level choice: a group from this filter's values and an optional item inside that group,
 * whose items come from the IExpandableFilter given to the constructor. The choice is held as a
 * Value pair and saved after the position prefix as "groupId-itemId;", using -1 for a missing
 * item.
 */
package ru.pelraro.android.optimum.core.filters;

import android.util.Pair;

import java.util.List;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.core.fragments.filter.FilterExpandableFragment;
import ru.pelraro.android.optimum.logic.filters.Type;

public class ExpandableFilter extends AbsEnumerableFilter implements IExpandableFilter {

	/**
	 * The group is required and the item may be null. equals requires the exact same class before
	 * comparing the pair.
	 */
	public static class Value extends Pair<IValue, IValue>{
		
		public Value(IValue first, IValue second) {
			super(first, second);
			if( first == null ){
				throw new NullPointerException("first == null");
			}
		}
		
		public Value(IValue first){
			this(first, null);
		}
		
		public int firstId(){
			return first == null ? -1 : first.id();
		}
		
		public int secondId(){
			return second == null ? -1 : second.id(); 
		}

		@Override
		public boolean equals(Object o) {
			return o == this ? true
					: o == null || getClass() != o.getClass() ? false
							: super.equals(o);
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder(first.name());
			if( second != null ){
				sb.append(" (").append(second.name()).append(')');
			}
			
			return sb.toString();
		}
	}
	
	private final IExpandableFilter _impl;
	private Value _value;
	
	private static final char ATTR_DELIMITER = '-';
	
	public ExpandableFilter(String name, List<? extends IValue> groups,
			IExpandableFilter impl) {
		super(name, (List) groups, true);
		
		if( impl == null ){
			throw new NullPointerException("impl == null");
		}
		
		_impl = impl;
		// Runs setDefault in the constructor so _value is set from the first group.
		setDefault();
	}

	@Override
	public List<? extends IValue> valuesOf(IValue group) {
		return _impl.valuesOf(group);
	}
	
	@Override
	public boolean isDefault() {
		// Tests ids, not positions, so it is true after setDefault only when the first group and
		// its first item both carry id -1; otherwise setDefault reports a change on every call.
		return _value != null && _value.firstId() == -1 && _value.secondId() == -1;
	}
	
	@Override
	public Value getValue() {
		return _value;
	}

	@Override
	public void setValue(Object value) {
		// Any argument that is not a Value is ignored entirely, including the call to super.
		if( value instanceof Value ){
			_value = (Value)value;
			super.setValue(value);
		}
	}

	@Override
	public boolean setDefault() {
		boolean changed = false;
		
		if (!isDefault()){
			// Assumes a non-empty group list and, when an item list exists, a non-empty one.
			IValue group = getValues().get(0);
			List<? extends IValue> vals = valuesOf(group);
			
			setValue(new Value(group, vals == null
					? null
					: vals.get(0)));
			
			changed = true;
		}
		
		return changed;
	}

	@Override
	public boolean loadState(StringBuilder sb) {
		boolean result = false;
		setDefault();
		
		int pos = sb.indexOf(";");
		if( pos >= 0 ){
			String value = sb.substring(0, pos);
			sb.delete(0, pos + 1);
			
			if( value.length() == 0 ){
				result = true;
			}
			else{
				value = restoreFilterPosition(value);

				// Searching from index 1 keeps a leading minus sign from being read as the
				// delimiter. For example "-1--1" splits at index 2 into group -1 and item -1.
				int posDel = value.indexOf(ATTR_DELIMITER, 1);
				if( posDel >= 0 ){
					try{
						int groupId = Integer.parseInt(value.substring(0, posDel));
						int attributeId = Integer.parseInt(value.substring(posDel + 1, value.length()));

						IValue group = CollectionUtil.find(getValues(), groupId);
						// An unknown group or an unknown item keeps the default, yet result is
						// still true.
						if( group != null ){
							List<? extends IValue> values = valuesOf(group);
							// A group with no item list is stored on its own.
							if( values == null ){
								setValue(new Value(group));
							}
							else{
								IValue attribute = CollectionUtil.find(values, attributeId);
								if( attribute != null ){
									setValue(new Value(group, attribute));
								}								
							}
						}
						
						result = true;
					}
					catch(NumberFormatException e){

					}
				}
			}
		}
				
		return result;
	}

	@Override
	public void saveState(StringBuilder sb) {		
		saveFilterPosition(sb);
		
		// Group 3 with item 12 writes "3-12;", and a group with no item writes "3--1;".
		sb.append(_value.firstId());
		sb.append(ATTR_DELIMITER);
		sb.append(_value.secondId());	
		
		sb.append(";");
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
}
