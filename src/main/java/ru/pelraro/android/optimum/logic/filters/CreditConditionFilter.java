/*
 * Enumerable filter over credit condition entities in which the entry with id 0 stands for all
 * conditions.
 */
package ru.pelraro.android.optimum.logic.filters;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.IValue;
import ru.pelraro.android.optimum.logic.Entity;

public class CreditConditionFilter extends EnumerableFilter {
	private static final int ALL_VALUES = 0;

	private ArrayList<Entity> _conditions;
	
	public CreditConditionFilter(Parameters params) {
		super(params.getCaption(), (List)params.getConditions(), params.getDefaultValue());
		_conditions =  params.getConditions();
	}
	
	@Override
	public boolean isDefault() {
		// Any selected value whose id is 0 counts as default, whichever object it is.
		return getValue().id() == ALL_VALUES;
	}
	
	public Entity getCreditCondition() {
		Entity entity = null;
		if (!isDefault()) {
			// Finds the selected value in the condition list with indexOf, so it relies on the
			// element's equals, and returns the list's own element.
			int index = _conditions.indexOf(getValue());
			entity = _conditions.get(index);
		}
		return entity;
	}
	
	public static class Parameters {
		private String _caption; 
		private String _defaultValueCaption;
		private ArrayList<Entity> _conditions;

		public String getCaption() {
			return _caption;
		}

		public void setCaption(String caption) {
			_caption = caption;
		}

		public IValue getDefaultValue() {
			// Without a default caption no default entry is created, and null is passed to the
			// superclass.
			return _defaultValueCaption == null ? null : 
				new EnumerableFilter.Value(ALL_VALUES, _defaultValueCaption);
		}

		public void setDefaultValueCaption(String defaultValueCaption) {
			_defaultValueCaption = defaultValueCaption;
		}

		public ArrayList<Entity> getConditions() {
			return _conditions;
		}

		public void setConditions(ArrayList<Entity> conditions) {
			_conditions = conditions;
		}
	}
}
