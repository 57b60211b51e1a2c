package ru.pelraro.android.optimum.baseui.filters.base;

import java.util.List;

import ru.pelraro.android.optimum.common.token.IValue;

/**
 * Multi-expandable filter (similar {@link IExpandableFilter}, but now groups
 * have hierarchy).
 */
public interface IMultiExpandableFilter {

	/**
	 * Returns the children of a group; a child can be a group itself, which isGroup tells apart.
	 */
	List<? extends IValue> valuesOf(IValue group);

	boolean isGroup(IValue value);
}
