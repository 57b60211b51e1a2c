/*
 * Lets a filter return the child values that belong to a given parent value.
 */
package ru.pelraro.android.optimum.core.filters.base;

import java.util.List;

import ru.pelraro.android.optimum.common.token.IValue;

/**
 * Интерфейс для расширяемых фильтров
 */
public interface IExpandableFilter {
	public List<? extends IValue> valuesOf(IValue parent);
}
