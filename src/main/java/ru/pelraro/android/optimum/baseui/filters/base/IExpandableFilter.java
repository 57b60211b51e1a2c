package ru.pelraro.android.optimum.baseui.filters.base;

import java.util.List;

import ru.pelraro.android.optimum.common.token.IValue;

/**
 * Expandable filter can fold some sub filters (group) allowing them to be
 * chosen from more complex filter.
 */
public interface IExpandableFilter {

	/**
	 * Returns the values folded under the given group.
	 */
	List<? extends IValue> valuesOf(IValue group);
}
