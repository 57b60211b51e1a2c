/*
 * Contract for a filter that exposes its child filters as a list.
 */
package ru.pelraro.android.optimum.logic.filters;

import java.util.List;

/**
 * A filter made of child filters.
 */
public interface ICompositeFilter {
	List<IFilter> filters();
}
