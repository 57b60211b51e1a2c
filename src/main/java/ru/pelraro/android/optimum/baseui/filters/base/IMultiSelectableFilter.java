package ru.pelraro.android.optimum.baseui.filters.base;

/**
 * Фильтр, который позволяет множественно сузить выборку
 */
public interface IMultiSelectableFilter {
}
