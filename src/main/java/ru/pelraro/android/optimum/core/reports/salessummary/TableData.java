/*
 * Adapts Data to both a table data source and a printable table, mapping cells to Row fields and
 * columns to Fields constants. load must run before row queries. The row count and cells come from
 * Data's filtered list, while the column count, headers and types come from Fields.values().
 */
package ru.pelraro.android.optimum.core.reports.salessummary;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.reports.productsales.IRow;
import ru.pelraro.android.optimum.core.tables.ITableDataSource;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.printing.report.IPrintableReportTable;
import ru.pelraro.android.optimum.printing.report.PrintableDataTypes;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class TableData implements ITableDataSource, IPrintableReportTable
{
	private static final String TAG = "SalesSummary.TableData";
	protected Data _data = null;
	private Context _context;

	public TableData(Context context) 
	{
		_context = context;
		_data = new Data();
	}
	
	public void load(Bundle parameters, List<ProductTreeItem> productList)
	{
		_data.loadData(parameters, productList);
	}
	
	@Override
	public PrintableDataTypes getColumnType(int columnIndex)
	{
		Fields[] types = Fields.values();
		PrintableDataTypes result = null;
		// An out-of-range column gives a null type after a warning.
		if (columnIndex < types.length && columnIndex >= 0) {
			result = types[columnIndex].getType();
		} else {
			Logger.warn(TAG, "Invalid column index %d. Type.", columnIndex);
		}
		return result;
	}

	@Override
	public String getColumnHeader(int columnIndex)
	{
		return getFieldHeader(columnIndex);
	}

	@Override
	public String getRowCaption(int rowIndex)
	{
		// Rows have no caption; every row gets an empty string.
		return "";
	}

	@Override
	public Object getCell(int rowIndex, int columnIndex)
	{
		return getField(rowIndex, columnIndex);
	}

	@Override
	public int getRowCount()
	{
		// Counts only the catalog-filtered rows.
		return _data.getReportData().size();
	}

	@Override
	public int getColumnCount()
	{
		return getFieldCount();
	}

	@Override
	public int getFieldCount()
	{
		return Fields.values().length;
	}
	
	@Override
	public String getField(int rowIndex, int columnIndex)
	{
		String result = null;
		// An invalid row index yields null; a valid row with a column index of 5 or more yields ""
		// from Fields.getValue.
		IRow row = _data.getRow(rowIndex);
		if (row != null) {
			result = row.getField(columnIndex);
		}
		return result;
	}

	@Override
	public String getFieldHeader(int columnIndex)
	{
		String result = null;
		Fields[] values = Fields.values();
		if (columnIndex < values.length && columnIndex >= 0) {
			// Headers are resolved through the stored Context each time they are requested.
			result = values[columnIndex].getTitle(_context);
		} else {
			Logger.warn(TAG, "Invalid column index %d. Header.", columnIndex);
		}
		return result;
	}

	public int getReportTypeID()
	{
		return Attributes.Value.REPORT_SALES_SUMMARY;
	}

	public Data getData() 
	{
		return _data;
	}
}
