package ru.pelraro.android.optimum.baseui.filters.base;

import java.util.List;

import ru.pelraro.android.optimum.common.token.IValue;

/**
 * Optional {@link IFilter} extension for defining possible filtering values in
 * UI.
 * 
 * @see Type#EnumerableFilter
 */
public interface IEnumerableFilter {

	/**
	 * Returns the values offered for selection in the filter UI.
	 */
	List<? extends IValue> getValues();
}
