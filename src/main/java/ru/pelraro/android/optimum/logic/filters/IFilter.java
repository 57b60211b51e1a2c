/*
 * Contract shared by filters: a named value that can be reset to default, visited by an
 * enumerator, and saved to or loaded from text.
 */
package ru.pelraro.android.optimum.logic.filters;

import ru.pelraro.android.optimum.logic.common.IEnumerator;

public interface IFilter {
	String DELIMITER = ";";

	String name();
	Object getValue();
	void setValue(Object value);
	boolean setDefault();
	boolean isEmpty();
	boolean isDefault();
	
	void accept(IEnumerator enumerator);
	void saveState(StringBuilder sb);
	boolean loadState(StringBuilder sb);
}
