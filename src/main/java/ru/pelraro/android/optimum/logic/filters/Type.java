/*
 * Kinds of filter that Filter subclasses report through type(), one constant per kind.
 */
package ru.pelraro.android.optimum.logic.filters;

public enum Type{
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
