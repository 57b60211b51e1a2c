/*
 * Kinds of data a report column can hold, as returned by IPrintableReportTable.getColumnType.
 */
package ru.pelraro.android.optimum.printing.report;

public enum PrintableDataTypes
{
	TypeString,
	TypeInteger,
	TypeFloat,
	TypeCurrency,
	TypeBoolean,
	TypeDateTime,
	TypeDateOnly;
}
