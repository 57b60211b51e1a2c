/*
 * Fourteen print object kinds; their declaration order fixes each ordinal() and values() order.
 */
package ru.pelraro.android.optimum.printing.form;

/**
 * Types of print objects.
 * 
 */
public enum ObjectType {
	SalesAgent,
	Agent,
	Supplier,
	JurPerson,
	Client,
	OrderMaster,
	Order,
	Item,
	Other,
	ReportFilter,
    Report,
    Action,
    Object,
    DocObj
}
