/*
 * Supplies the items under a group; ExpandableFilter delegates valuesOf here.
 */
package ru.pelraro.android.optimum.core.filters;

import java.util.List;

import ru.pelraro.android.optimum.common.token.IValue;

public interface IExpandableFilter {
	public List<? extends IValue> valuesOf(IValue group);
}
