/*
 * Turns an array of column descriptors into a printable table. Column count and column type come
 * straight from the array, and header text is a string resource resolved through the stored
 * context. A cell lookup turns the column position into that descriptor's columnID and passes it,
 * with the row, to the subclass's getCellValue. As a result, reordering columns never changes how
 * a subclass finds its values.
 */
package ru.pelraro.android.optimum.core.reports;

import android.content.Context;

import ru.pelraro.android.optimum.printing.report.IPrintableReportTable;
import ru.pelraro.android.optimum.printing.report.PrintableDataTypes;
import ru.pelraro.android.optimum.printing.report.PrintableReportColumn;

public abstract class AbstractReportPrintableTable implements
		IPrintableReportTable {

	private Context _context;
	private PrintableReportColumn[] _columns;
	
	public AbstractReportPrintableTable(Context context, PrintableReportColumn[] columns) {
		_context = context;
		_columns = columns;
	}

	@Override
	public int getColumnCount() {
		return _columns.length;
	}

	@Override
	public String getColumnHeader(int columnIndex) {
		int id = _columns[columnIndex].colHeaderResId;
		return _context.getString(id);
	}

	@Override
	public PrintableDataTypes getColumnType(int columnIndex) {
		return _columns[columnIndex].colType;
	}

	@Override
	public Object getCell(int rowIndex, int columnIndex) {
		return getCellValue(rowIndex, _columns[columnIndex].columnID);
	}
	
	protected abstract Object getCellValue(int rowIndex, int columnID);
}
