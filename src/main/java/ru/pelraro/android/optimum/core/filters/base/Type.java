/*
 * Kinds of filter that a Filter subclass reports through its type method.
 */
package ru.pelraro.android.optimum.core.filters.base;

public enum Type {
	ExpandableFilter,
	DateFilter, 
	DatePeriodFilter, 
	BooleanFilter, 
	EnumerableFilter, 
	ItemsFilter, 
	MultiEnumerableFilter, 
	CustomFilter, 
	EnumerableDateFilter, 
	TeamFilter, 
	MonthFilter
}
