/*
 * Adapts Data to both the on-screen table source and the printable table interfaces. Columns come
 * from the Fields enum, and rows come from Data's filtered list. load must run before any rows
 * exist; SalesSummaryReport calls it on construction and again whenever the filter changes.
 */
package ru.pelraro.android.optimum.ui.reports.salessummary;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.ui.reports.IPrintableReportTable;
import ru.pelraro.android.optimum.ui.reports.PrintableDataTypes;
import ru.pelraro.android.optimum.ui.reports.productsales.IRow;
import ru.pelraro.android.optimum.ui.tables.ITableDataSource;

public class TableData implements ITableDataSource, IPrintableReportTable {

	private static final String TAG = "SalesSummary.TableData";

	protected Data _data = null;

	public TableData() {
		_data = new Data();
	}

	public void load(Filter filter) {
		_data.loadData(filter);
	}

	@Override
	public PrintableDataTypes getColumnType(int colIndex) {
		PrintableDataTypes result = null;
		Fields[] fields = Fields.values();
		// Bad indices log a warning and return null instead of throwing.
		if (colIndex < fields.length && colIndex >= 0) {
			result = fields[colIndex].type;
		} else {
			Logger.warn(TAG, "Invalid column index %d. Type.", colIndex);
		}
		return result;
	}

	public int getReportTypeID() {
		return 40000367;
	}

	@Override
	public String getColumnHeader(int colIndex) {
		// Both interfaces share one implementation, so headers and cells match between the screen
		// and the printout.
		return getFieldHeader(colIndex);
	}

	@Override
	public Object getCell(int rowIndex, int colIndex) {
		return getField(rowIndex, colIndex);
	}

	@Override
	public int getRowCount() {
		return _data.getReportData().size();
	}

	@Override
	public boolean isRowCaptionUsed() {
		return false;
	}

	@Override
	public String getRowCaption(int rowIndex) {
		return "";
	}

	@Override
	public String getRowCaptionHeader() {
		return "";
	}

	@Override
	public int getColumnCount() {
		return getFieldCount();
	}

	@Override
	public int getFieldCount() {
		// The column count always equals the number of Fields constants, so adding a constant adds
		// a column everywhere.
		return Fields.values().length;
	}

	@Override
	public String getField(int rowIndex, int fieldIndex) {
		String result = null;
		// Data.getRow returns null for a bad row index, which yields a null cell here.
		IRow row = _data.getRow(rowIndex);
		if (row != null) {
			result = row.getField(fieldIndex);
		}
		return result;
	}

	@Override
	public String getFieldHeader(int fieldIndex) {
		String result = null;
		Fields[] fields = Fields.values();
		if (fieldIndex < fields.length && fieldIndex >= 0) {
			result = fields[fieldIndex].title;
		} else {
			Logger.warn(TAG, "Invalid column index %d. Header.", fieldIndex);
		}
		return result;
	}

	public Data getData() {
		return _data;
	}
}
