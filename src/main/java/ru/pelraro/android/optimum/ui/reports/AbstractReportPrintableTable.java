/*
 * Adapts a fixed array of column descriptors to IPrintableReportTable: the column count, header
 * text and type come from the descriptors, while subclasses supply the row count and the cell
 * values.
 */
package ru.pelraro.android.optimum.ui.reports;

import ru.pelraro.android.optimum.OptimumApplication;

public abstract class AbstractReportPrintableTable implements IPrintableReportTable {

    private PrintableReportColumn[] _columns;

    public AbstractReportPrintableTable(PrintableReportColumn[] columns) {
        _columns = columns;
    }
    @Override
    public int getColumnCount() {
        return _columns.length;
    }

    @Override
    public String getColumnHeader(int colIndex) {
        return OptimumApplication.app().getString(_columns[colIndex].colHeaderResId);
    }

    @Override
    public PrintableDataTypes getColumnType(int colIndex) {
        return _columns[colIndex].colType;
    }

    @Override
    public Object getCell(int rowIndex, int colIndex) {
        // The position is translated to the column's columnID, so getCellValue sees the same id
        // whatever order the columns are in.
        int columnID = _columns[colIndex].columnID;
        return getCellValue(rowIndex, columnID);
    }

    protected abstract Object getCellValue(int rowIndex, int columnID);

}
