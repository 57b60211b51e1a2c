/*
 * Read-only tabular report data: column headers, column types, and cells addressed by row and
 * column index.
 */
package ru.pelraro.android.optimum.printing.report;

public interface IPrintableReportTable
{
	int getColumnCount();
	int getRowCount();
	
	String getColumnHeader(int column);
	Object getCell(int row, int column);
	
	PrintableDataTypes getColumnType(int column);
}
