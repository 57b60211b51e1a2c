/*
 * Holds one filter row read through DatabaseField-annotated columns: a boolean default and a
 * formula string, exposed by getters and shown with id and name by toString.
 */
package ru.pelraro.android.optimum.logic.filters;

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;

public class DynamicFilter extends EnumerableValue {
	@DatabaseField(name = "DefaultValue")
	private boolean _defaultValue;
	
	@DatabaseField(name = "Formula")
	private String _formula;
	
	public boolean defaultValue() {
		return _defaultValue;
	}
	
	public String getFormula() {
		return _formula;
	}
	
	@Override
	public String toString() {
		return String.format("DynamicFilter [%d, '%s']: %s", id(), 
				name(), _formula);
	}
}
