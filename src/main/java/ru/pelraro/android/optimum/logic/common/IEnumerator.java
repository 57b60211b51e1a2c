/*
 * Visitor over filters: each filter's accept calls the overload for its kind, plain or composite.
 */
package ru.pelraro.android.optimum.logic.common;

import ru.pelraro.android.optimum.logic.filters.ICompositeFilter;
import ru.pelraro.android.optimum.logic.filters.IFilter;

public interface IEnumerator {

	public void enumerate(IFilter filter);
	public void enumerate(ICompositeFilter filter);
}
