package ru.pelraro.android.optimum.core.filters.base;

import java.util.List;

import ru.pelraro.android.optimum.common.token.IValue;

/**
 * Интерфейс для фильтров lookup таблиц
 *
 */ 
public interface IEnumerableFilter {
	/**
	 * Получение полного списка значений фильтра
	 */
	List<? extends IValue> getValues(); 
}
