/*
 * Holds one report column's description: its id, the int id of its header resource, and its data
 * type, all in public mutable fields.
 */
package ru.pelraro.android.optimum.printing.report;

public class PrintableReportColumn
{
	public int 					columnID;
	public int 					colHeaderResId;
	public PrintableDataTypes   colType;
	
	public PrintableReportColumn(int columnID, int colHeaderRes, PrintableDataTypes colType)
	{
		this.columnID = columnID;
		this.colHeaderResId = colHeaderRes;
		this.colType = colType;
	}
}
