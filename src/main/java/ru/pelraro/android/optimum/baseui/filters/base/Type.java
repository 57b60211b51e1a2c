package ru.pelraro.android.optimum.baseui.filters.base;

/**
 * Simple filter types enum.
 * 
 * @see Filter#type()
 */
public enum Type {
	/**
	 * The constant returned by Filter.type() names which kind of filter this is.
	 */
	ExpandableFilter,
	DateFilter,
	DatePeriodFilter,
	BooleanFilter,
	EnumerableFilter,
	MultiEnumerableFilter,
	MonthFilter,
	MultiExpandableFilter
}
